/*
 * Binds the views of the home_create_file_primary layout, which is inflated straight into a
 * caller-supplied parent instead of having a root of its own. inflate adds the layout's views to
 * parent and then binds parent itself, so rootView is that container and every field is found
 * among its descendants. bind requires nine views by id (six MaterialButtons, two TextViews and a
 * LinearLayout) and reports the first missing one through Assertions.fail. There is no
 * single-argument inflate, since without a parent nothing would hold the views.
 */
package net.telrario.officereader.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.material.button.MaterialButton;

import net.telrario.officereader.R;

import unnamed.Assertions;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class HomeCreateFilePrimaryBinding implements ViewBinding {
  /**
   * The container passed to inflate, not a view created from this layout.
   */
  @NonNull
  public final View rootView;

  @NonNull
  public final MaterialButton createFileExcel;

  @NonNull
  public final TextView createFileExtraHeading;

  @NonNull
  public final LinearLayout createFileFormatStatusRow;

  @NonNull
  public final MaterialButton createFileHwp;

  @NonNull
  public final MaterialButton createFilePdf;

  @NonNull
  public final MaterialButton createFilePpt;

  @NonNull
  public final TextView createFileSelectedFormat;

  @NonNull
  public final MaterialButton createFileTxt;

  @NonNull
  public final MaterialButton createFileWord;

  public HomeCreateFilePrimaryBinding(@NonNull View rootView,
      @NonNull MaterialButton createFileExcel, @NonNull TextView createFileExtraHeading,
      @NonNull LinearLayout createFileFormatStatusRow, @NonNull MaterialButton createFileHwp,
      @NonNull MaterialButton createFilePdf, @NonNull MaterialButton createFilePpt,
      @NonNull TextView createFileSelectedFormat, @NonNull MaterialButton createFileTxt,
      @NonNull MaterialButton createFileWord) {
    this.rootView = rootView;
    this.createFileExcel = createFileExcel;
    this.createFileExtraHeading = createFileExtraHeading;
    this.createFileFormatStatusRow = createFileFormatStatusRow;
    this.createFileHwp = createFileHwp;
    this.createFilePdf = createFilePdf;
    this.createFilePpt = createFilePpt;
    this.createFileSelectedFormat = createFileSelectedFormat;
    this.createFileTxt = createFileTxt;
    this.createFileWord = createFileWord;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static HomeCreateFilePrimaryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent) {
    // A parent is mandatory here; null goes to Assertions.fail with the message "parent" before
    // anything is inflated.
    if (parent == null) {
      Assertions.fail("parent");
      return null;
    }
    // The two-argument LayoutInflater.inflate attaches the inflated views to parent because parent
    // is non-null, so no addView call follows.
    inflater.inflate(R.layout.home_create_file_primary, parent);
    // Binding parent rather than the inflater's return value lets the lookups below see the views
    // just added to it.
    return bind(parent);
  }

  @NonNull
  public static HomeCreateFilePrimaryBinding bind(@NonNull View rootView) {
    // Lookups run in constructor parameter order and id holds the latest one, so a missing view
    // stops the chain and is the one named; e.g. if create_file_hwp is absent, the pdf, ppt,
    // selected-format, txt and word ids are never looked up.
    int id;
    missingId: {
      id = R.id.create_file_excel;
      MaterialButton createFileExcel = ViewBindings.findChildViewById(rootView, id);
      if (createFileExcel == null) {
        break missingId;
      }

      id = R.id.create_file_extra_heading;
      TextView createFileExtraHeading = ViewBindings.findChildViewById(rootView, id);
      if (createFileExtraHeading == null) {
        break missingId;
      }

      id = R.id.create_file_format_status_row;
      LinearLayout createFileFormatStatusRow = ViewBindings.findChildViewById(rootView, id);
      if (createFileFormatStatusRow == null) {
        break missingId;
      }

      id = R.id.create_file_hwp;
      MaterialButton createFileHwp = ViewBindings.findChildViewById(rootView, id);
      if (createFileHwp == null) {
        break missingId;
      }

      id = R.id.create_file_pdf;
      MaterialButton createFilePdf = ViewBindings.findChildViewById(rootView, id);
      if (createFilePdf == null) {
        break missingId;
      }

      id = R.id.create_file_ppt;
      MaterialButton createFilePpt = ViewBindings.findChildViewById(rootView, id);
      if (createFilePpt == null) {
        break missingId;
      }

      id = R.id.create_file_selected_format;
      TextView createFileSelectedFormat = ViewBindings.findChildViewById(rootView, id);
      if (createFileSelectedFormat == null) {
        break missingId;
      }

      id = R.id.create_file_txt;
      MaterialButton createFileTxt = ViewBindings.findChildViewById(rootView, id);
      if (createFileTxt == null) {
        break missingId;
      }

      id = R.id.create_file_word;
      MaterialButton createFileWord = ViewBindings.findChildViewById(rootView, id);
      if (createFileWord == null) {
        break missingId;
      }

      // Reached only once all nine lookups succeeded, so every @NonNull field is set.
      return new HomeCreateFilePrimaryBinding(rootView, createFileExcel, createFileExtraHeading,
          createFileFormatStatusRow, createFileHwp, createFilePdf, createFilePpt,
          createFileSelectedFormat, createFileTxt, createFileWord);
    }
    // Builds the message from the resource name of whichever id was being looked up when the chain
    // broke.
    Assertions.fail("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    return null;
  }
}

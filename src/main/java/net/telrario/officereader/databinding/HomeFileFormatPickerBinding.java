/*
 * Binds the home_file_format_picker layout, whose root is a HomeFormatPickerLayout containing a
 * search field and its TextInputLayout box, a no-formats TextView, a back button, a ListView and a
 * title. Inflation goes through bind, which looks up six children by id and reports the first
 * missing one via Assertions.fail. The root is stored twice, as rootView and as createFilePicker,
 * because the picker id belongs to the root, which the child lookup cannot reach.
 */
package net.telrario.officereader.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageButton;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import net.telrario.officereader.R;
import net.telrario.officereader.ui.activities.HomeFormatPickerLayout;

import unnamed.Assertions;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class HomeFileFormatPickerBinding implements ViewBinding {
  @NonNull
  public final HomeFormatPickerLayout rootView;

  @NonNull
  public final TextInputEditText createFileCodeSearch;

  /**
   * Resolved by its own id, independently of createFileCodeSearch; both must exist for bind to
   * succeed.
   */
  @NonNull
  public final TextInputLayout createFileCodeSearchBox;

  @NonNull
  public final TextView createFileNoFormats;

  /**
   * Same object as rootView, typed as HomeFormatPickerLayout so callers need no cast.
   */
  @NonNull
  public final HomeFormatPickerLayout createFilePicker;

  @NonNull
  public final AppCompatImageButton createFilePickerBack;

  @NonNull
  public final ListView createFilePickerList;

  @NonNull
  public final TextView createFilePickerTitle;

  public HomeFileFormatPickerBinding(@NonNull HomeFormatPickerLayout rootView,
      @NonNull TextInputEditText createFileCodeSearch,
      @NonNull TextInputLayout createFileCodeSearchBox, @NonNull TextView createFileNoFormats,
      @NonNull HomeFormatPickerLayout createFilePicker,
      @NonNull AppCompatImageButton createFilePickerBack, @NonNull ListView createFilePickerList,
      @NonNull TextView createFilePickerTitle) {
    this.rootView = rootView;
    this.createFileCodeSearch = createFileCodeSearch;
    this.createFileCodeSearchBox = createFileCodeSearchBox;
    this.createFileNoFormats = createFileNoFormats;
    this.createFilePicker = createFilePicker;
    this.createFilePickerBack = createFilePickerBack;
    this.createFilePickerList = createFilePickerList;
    this.createFilePickerTitle = createFilePickerTitle;
  }

  @Override
  @NonNull
  public HomeFormatPickerLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static HomeFileFormatPickerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static HomeFileFormatPickerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated unattached; the root is added to parent on the next lines only when attachToParent
    // is true.
    View root = inflater.inflate(R.layout.home_file_format_picker, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static HomeFileFormatPickerBinding bind(@NonNull View rootView) {
    // id holds the latest id tried, so on a break it names the first missing view; e.g. with the
    // search field and box present but create_file_no_formats absent, that id is reported and the
    // rest are skipped.
    int id;
    missingId: {
      id = R.id.create_file_code_search;
      TextInputEditText createFileCodeSearch = ViewBindings.findChildViewById(rootView, id);
      if (createFileCodeSearch == null) {
        break missingId;
      }

      id = R.id.create_file_code_search_box;
      TextInputLayout createFileCodeSearchBox = ViewBindings.findChildViewById(rootView, id);
      if (createFileCodeSearchBox == null) {
        break missingId;
      }

      id = R.id.create_file_no_formats;
      TextView createFileNoFormats = ViewBindings.findChildViewById(rootView, id);
      if (createFileNoFormats == null) {
        break missingId;
      }

      // Cast between lookups because the picker id names the root; a root of another class throws
      // ClassCastException before the back, list and title lookups run.
      HomeFormatPickerLayout createFilePicker = (HomeFormatPickerLayout) rootView;

      id = R.id.create_file_picker_back;
      AppCompatImageButton createFilePickerBack = ViewBindings.findChildViewById(rootView, id);
      if (createFilePickerBack == null) {
        break missingId;
      }

      id = R.id.create_file_picker_list;
      ListView createFilePickerList = ViewBindings.findChildViewById(rootView, id);
      if (createFilePickerList == null) {
        break missingId;
      }

      id = R.id.create_file_picker_title;
      TextView createFilePickerTitle = ViewBindings.findChildViewById(rootView, id);
      if (createFilePickerTitle == null) {
        break missingId;
      }

      return new HomeFileFormatPickerBinding((HomeFormatPickerLayout) rootView,
          createFileCodeSearch, createFileCodeSearchBox, createFileNoFormats, createFilePicker,
          createFilePickerBack, createFilePickerList, createFilePickerTitle);
    }
    // Reached only from a break; the resource name of id becomes the message.
    Assertions.fail("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    return null;
  }
}

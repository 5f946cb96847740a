/*
 * Adds the home_create_file_fields layout's views into a caller-supplied parent and binds the
 * error text, the name input, its layout and the row holding them. Unlike the other bindings,
 * there is no parentless inflate: the views always go into parent, and the parent itself becomes
 * the binding's root. bind searches that parent by id, and all four views must be found for the
 * object to be built.
 */
package net.telrario.officereader.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import net.telrario.officereader.R;

import unnamed.FlagLogger;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

// CHECKSTYLE:OFF
public final class HomeCreateFileFieldsBinding implements ViewBinding {
  /**
   * This is the parent passed to inflate, or whatever view was given to bind. It is not a view the
   * layout created, which is why it is typed as plain View.
   */
  @NonNull
  public final View rootView;

  @NonNull
  public final TextView createFileError;

  @NonNull
  public final TextInputEditText createFileName;

  @NonNull
  public final TextInputLayout createFileNameLayout;

  @NonNull
  public final LinearLayout createFileNameRow;

  public HomeCreateFileFieldsBinding(@NonNull View rootView, @NonNull TextView createFileError,
      @NonNull TextInputEditText createFileName,
      @NonNull TextInputLayout createFileNameLayout, @NonNull LinearLayout createFileNameRow) {
    this.rootView = rootView;
    this.createFileError = createFileError;
    this.createFileName = createFileName;
    this.createFileNameLayout = createFileNameLayout;
    this.createFileNameRow = createFileNameRow;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  /**
   * parent is required here. A null parent is reported through FlagLogger.fail and gives a null
   * result before anything is inflated.
   */
  @NonNull
  public static HomeCreateFileFieldsBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    if (parent == null) {
      FlagLogger.fail("parent");
      return null;
    }

    // The two-argument inflate attaches the new views to parent because parent is non-null. They
    // end up inside parent, not in a separate detached tree.
    inflater.inflate(R.layout.home_create_file_fields, parent);
    // Binds against parent, so the lookups can also match views that parent held before this
    // inflation.
    return bind(parent);
  }

  @NonNull
  public static HomeCreateFileFieldsBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.create_file_error;
      TextView createFileError = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (createFileError == null) {
        break missingId;
      }

      id = R.id.create_file_name;
      TextInputEditText createFileName = (TextInputEditText) ViewBindings.findChildViewById(rootView, id);
      if (createFileName == null) {
        break missingId;
      }

      id = R.id.create_file_name_layout;
      TextInputLayout createFileNameLayout = (TextInputLayout) ViewBindings.findChildViewById(rootView, id);
      if (createFileNameLayout == null) {
        break missingId;
      }

      id = R.id.create_file_name_row;
      LinearLayout createFileNameRow = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (createFileNameRow == null) {
        break missingId;
      }

      // Reached only when all four lookups succeeded. rootView is stored as given, without a cast.
      return new HomeCreateFileFieldsBinding(rootView, createFileError, createFileName,
          createFileNameLayout, createFileNameRow);
    }
    // Reports the id of the first lookup that failed as package:id/entry text, then throws after
    // FlagLogger.fail.
    String missingId = rootView.getResources().getResourceName(id);
    FlagLogger.fail("Missing required view with ID: ".concat(missingId));
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
// CHECKSTYLE:ON

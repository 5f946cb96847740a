/*
 * Binds the home_create_file_sheet layout, whose root serves as createFileForm and which may or
 * may not contain a create_file_footer LinearLayout. Nothing is required, so bind has no failure
 * path; it records whatever footer it finds.
 */
package net.telrario.officereader.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import net.telrario.officereader.R;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;


public final class HomeCreateFileSheetBinding implements ViewBinding {
  @NonNull
  public final View rootView;

  /**
   * Null when no descendant of the root has id create_file_footer; callers must check before use.
   */
  @Nullable
  public final LinearLayout createFileFooter;

  @NonNull
  public final View createFileForm;

  public HomeCreateFileSheetBinding(@NonNull View rootView,
      @Nullable LinearLayout createFileFooter, @NonNull View createFileForm) {
    this.rootView = rootView;
    this.createFileFooter = createFileFooter;
    this.createFileForm = createFileForm;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static HomeCreateFileSheetBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static HomeCreateFileSheetBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated unattached so adding to parent stays under the caller's attachToParent choice.
    View root = inflater.inflate(R.layout.home_create_file_sheet, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static HomeCreateFileSheetBinding bind(@NonNull View rootView) {
    // The footer is optional and may be null.
    LinearLayout createFileFooter = ViewBindings.findChildViewById(rootView, R.id.create_file_footer);
    // Taken as the root itself rather than looked up, so it needs no cast and holds for any root
    // view type.
    View createFileForm = rootView;
    return new HomeCreateFileSheetBinding(rootView, createFileFooter, createFileForm);
  }
}

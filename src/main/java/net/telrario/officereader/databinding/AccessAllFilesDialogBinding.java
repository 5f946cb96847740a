/*
 * Inflates the access-all-files dialog layout and holds typed references to its root
 * ConstraintLayout, two text views and a logo image. inflate builds the view tree unattached and
 * hands it to bind. bind looks up each child by id and either returns a binding with every field
 * set or throws naming the first id it could not find.
 */
package net.telrario.officereader.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import net.telrario.common.views.CustomCompatTextView;
import net.telrario.officereader.R;

public final class AccessAllFilesDialogBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final CustomCompatTextView accessAllFilesApp;

  @NonNull
  public final AppCompatImageView accessAllFilesApplogo;

  @NonNull
  public final CustomCompatTextView accessAllFilesTitle;

  private AccessAllFilesDialogBinding(@NonNull ConstraintLayout rootView,
      @NonNull CustomCompatTextView accessAllFilesApp,
      @NonNull AppCompatImageView accessAllFilesApplogo,
      @NonNull CustomCompatTextView accessAllFilesTitle) {
    this.rootView = rootView;
    this.accessAllFilesApp = accessAllFilesApp;
    this.accessAllFilesApplogo = accessAllFilesApplogo;
    this.accessAllFilesTitle = accessAllFilesTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AccessAllFilesDialogBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AccessAllFilesDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false lets the parent supply layout params without attaching. Attaching happens just
    // after, only when asked, and then parent must not be null.
    View root = inflater.inflate(R.layout.access_all_files_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AccessAllFilesDialogBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup sets id first, so after a break the code below reports exactly the view that was
    // missing.
    missingId: {
      id = R.id.access_all_files_app;
      CustomCompatTextView accessAllFilesApp = ViewBindings.findChildViewById(rootView, id);
      if (accessAllFilesApp == null) {
        break missingId;
      }

      id = R.id.access_all_files_applogo;
      AppCompatImageView accessAllFilesApplogo = ViewBindings.findChildViewById(rootView, id);
      if (accessAllFilesApplogo == null) {
        break missingId;
      }

      id = R.id.access_all_files_title;
      CustomCompatTextView accessAllFilesTitle = ViewBindings.findChildViewById(rootView, id);
      if (accessAllFilesTitle == null) {
        break missingId;
      }

      // The root is cast, so a layout whose top element is not a ConstraintLayout fails here with
      // a ClassCastException.
      return new AccessAllFilesDialogBinding((ConstraintLayout) rootView, accessAllFilesApp,
          accessAllFilesApplogo, accessAllFilesTitle);
    }
    // getResourceName turns the numeric id into its full resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

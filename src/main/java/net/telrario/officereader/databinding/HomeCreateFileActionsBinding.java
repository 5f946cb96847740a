/*
 * Binds the home_create_file_actions layout to an object with its cancel and confirm buttons. The
 * root LinearLayout also serves as createFileActions. bind finds the two buttons by id and builds
 * the object only if both exist; inflate creates the tree and delegates to bind.
 */
package net.telrario.officereader.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.material.button.MaterialButton;

import net.telrario.officereader.R;

import unnamed.FlagLogger;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

// CHECKSTYLE:OFF
public final class HomeCreateFileActionsBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  /**
   * Same object as rootView. bind sets it from the root, not from a lookup.
   */
  @NonNull
  public final LinearLayout createFileActions;

  @NonNull
  public final MaterialButton createFileCancel;

  @NonNull
  public final MaterialButton createFileConfirm;

  public HomeCreateFileActionsBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout createFileActions, @NonNull MaterialButton createFileCancel,
      @NonNull MaterialButton createFileConfirm) {
    this.rootView = rootView;
    this.createFileActions = createFileActions;
    this.createFileCancel = createFileCancel;
    this.createFileConfirm = createFileConfirm;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static HomeCreateFileActionsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static HomeCreateFileActionsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false, so parent only shapes the layout params. The explicit addView below
    // does the attaching and needs a non-null parent when the flag is true.
    View root = inflater.inflate(R.layout.home_create_file_actions, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static HomeCreateFileActionsBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // Taken straight from the root before id is first assigned. Only the button lookups that
      // follow can lead to the failure path, so id is always set when that path reads it.
      LinearLayout createFileActions = (LinearLayout) rootView;

      id = R.id.create_file_cancel;
      MaterialButton createFileCancel = (MaterialButton) ViewBindings.findChildViewById(rootView, id);
      if (createFileCancel == null) {
        break missingId;
      }

      id = R.id.create_file_confirm;
      MaterialButton createFileConfirm = (MaterialButton) ViewBindings.findChildViewById(rootView, id);
      if (createFileConfirm == null) {
        break missingId;
      }

      // Reached only when both buttons were found. The root is passed twice, as rootView and as
      // createFileActions.
      return new HomeCreateFileActionsBinding((LinearLayout) rootView, createFileActions,
          createFileCancel, createFileConfirm);
    }
    // Reached by a break from either button lookup. The name reported is create_file_cancel or
    // create_file_confirm, depending on which lookup failed first. bind throws after
    // FlagLogger.fail.
    String missingId = rootView.getResources().getResourceName(id);
    FlagLogger.fail("Missing required view with ID: ".concat(missingId));
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
// CHECKSTYLE:ON

/*
 * Holds typed references to the password dialog layout's root and its two text-input views, built
 * by inflate or bind. bind finds both children by ID and constructs the binding only when each is
 * present; otherwise it throws with the resource name of the first one missing.
 */
package net.telrario.officereader.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import net.telrario.officereader.R;

@SuppressWarnings("all")
public final class PasswordDialogBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextInputEditText passwordEdittext;

  @NonNull
  public final TextInputLayout passwordInputlayout;

  private PasswordDialogBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextInputEditText passwordEdittext,
      @NonNull TextInputLayout passwordInputlayout) {
    this.rootView = rootView;
    this.passwordEdittext = passwordEdittext;
    this.passwordInputlayout = passwordInputlayout;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PasswordDialogBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PasswordDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The layout is inflated unattached so the returned view is its own root; attachment, when
    // asked for, happens through addView.
    View root = inflater.inflate(R.layout.password_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PasswordDialogBinding bind(@NonNull View rootView) {
    int id;
    // id is updated before each lookup, so after a break it still holds the ID that failed, which
    // is password_edittext if both views are absent.
    missingId: {
      id = R.id.password_edittext;
      TextInputEditText passwordEdittext = ViewBindings.findChildViewById(rootView, id);
      if (passwordEdittext == null) {
        break missingId;
      }

      id = R.id.password_inputlayout;
      TextInputLayout passwordInputlayout = ViewBindings.findChildViewById(rootView, id);
      if (passwordInputlayout == null) {
        break missingId;
      }

      // Passing any root other than a ConstraintLayout fails this cast.
      return new PasswordDialogBinding((ConstraintLayout) rootView, passwordEdittext,
          passwordInputlayout);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

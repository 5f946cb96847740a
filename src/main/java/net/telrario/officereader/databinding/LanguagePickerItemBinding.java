/*
 * Wraps the language_picker_item layout, whose only view is a MaterialButton, so the binding holds
 * just that button as its root. Both inflate overloads route to bind, which checks for null and
 * casts, with no child lookups.
 */
package net.telrario.officereader.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.material.button.MaterialButton;

import net.telrario.officereader.R;

import unnamed.Assertions;
import androidx.viewbinding.ViewBinding;

public final class LanguagePickerItemBinding implements ViewBinding {
  @NonNull
  public final MaterialButton rootView;

  public LanguagePickerItemBinding(@NonNull MaterialButton rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public MaterialButton getRoot() {
    return rootView;
  }

  @NonNull
  public static LanguagePickerItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LanguagePickerItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated unattached; the button is added to parent only when attachToParent is true.
    View root = inflater.inflate(R.layout.language_picker_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LanguagePickerItemBinding bind(@NonNull View rootView) {
    // Checks for a null root at runtime despite @NonNull; Assertions.fail receives the parameter
    // name as its message.
    if (rootView == null) {
      Assertions.fail("rootView");
      return null;
    }
    // The cast throws ClassCastException if the layout's root is any type other than
    // MaterialButton.
    return new LanguagePickerItemBinding((MaterialButton) rootView);
  }
}

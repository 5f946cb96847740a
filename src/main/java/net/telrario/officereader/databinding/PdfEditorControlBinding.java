/*
 * Wraps a layout whose root is a MaterialButton, so the binding holds just that button and bind
 * performs no child lookups.
 */
package net.telrario.officereader.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.material.button.MaterialButton;

import net.telrario.officereader.R;

import unnamed.FlagLogger;
import androidx.viewbinding.ViewBinding;

public final class PdfEditorControlBinding implements ViewBinding {
  @NonNull
  public final MaterialButton rootView;

  public PdfEditorControlBinding(@NonNull MaterialButton rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public MaterialButton getRoot() {
    return rootView;
  }

  @NonNull
  public static PdfEditorControlBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PdfEditorControlBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attachToParent false lets the inflater give the button layout params for
    // that container without adding it. The addView below does the adding when asked, and requires
    // a non-null parent.
    View root = inflater.inflate(R.layout.pdf_editor_control, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PdfEditorControlBinding bind(@NonNull View rootView) {
    // A null view is reported under the label rootView and yields null instead of a binding.
    if (rootView == null) {
      FlagLogger.report("rootView");
      return null;
    }

    // The cast throws ClassCastException if the root is not a MaterialButton.
    return new PdfEditorControlBinding((MaterialButton) rootView);
  }
}

/*
 * Binds a layout made of a single MaterialButton and exposes it both as rootView and as
 * pdfEditorSave, so the two fields always refer to the same button. The inflate overloads create
 * the view and bind wraps it, reporting and returning null when given no view.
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

public final class PdfEditorSaveActionBinding implements ViewBinding {
  @NonNull
  public final MaterialButton rootView;

  /**
   * Alias of rootView, set from the same cast in bind.
   */
  @NonNull
  public final MaterialButton pdfEditorSave;

  public PdfEditorSaveActionBinding(@NonNull MaterialButton rootView,
      @NonNull MaterialButton pdfEditorSave) {
    this.rootView = rootView;
    this.pdfEditorSave = pdfEditorSave;
  }

  @Override
  @NonNull
  public MaterialButton getRoot() {
    return rootView;
  }

  @NonNull
  public static PdfEditorSaveActionBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PdfEditorSaveActionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater does not attach. addView attaches only when asked, so parent must be non-null
    // in that case.
    View root = inflater.inflate(R.layout.pdf_editor_save_action, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PdfEditorSaveActionBinding bind(@NonNull View rootView) {
    // Guards the casts below: a null view is reported with the label rootView and null is
    // returned.
    if (rootView == null) {
      FlagLogger.report("rootView");
      return null;
    }

    // Taken from the root by a cast rather than found by ID, so this lookup cannot fail as long as
    // the root is a MaterialButton.
    MaterialButton pdfEditorSave = (MaterialButton) rootView;

    return new PdfEditorSaveActionBinding((MaterialButton) rootView, pdfEditorSave);
  }
}

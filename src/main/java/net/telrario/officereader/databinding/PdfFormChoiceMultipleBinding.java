/*
 * Binds a layout consisting of one MaterialCheckBox, used both as the root and as
 * pdfFormChoiceLabel. inflate creates the checkbox, optionally adds it to a parent, and passes it
 * to bind. bind only checks for null and casts.
 */
package net.telrario.officereader.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.material.checkbox.MaterialCheckBox;

import net.telrario.officereader.R;

import unnamed.FlagLogger;
import androidx.viewbinding.ViewBinding;

public final class PdfFormChoiceMultipleBinding implements ViewBinding {
  @NonNull
  public final MaterialCheckBox rootView;

  /**
   * Points to the same checkbox as rootView, so its text and checked state are read from one view.
   */
  @NonNull
  public final MaterialCheckBox pdfFormChoiceLabel;

  public PdfFormChoiceMultipleBinding(@NonNull MaterialCheckBox rootView,
      @NonNull MaterialCheckBox pdfFormChoiceLabel) {
    this.rootView = rootView;
    this.pdfFormChoiceLabel = pdfFormChoiceLabel;
  }

  @Override
  @NonNull
  public MaterialCheckBox getRoot() {
    return rootView;
  }

  @NonNull
  public static PdfFormChoiceMultipleBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PdfFormChoiceMultipleBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflation never attaches, so parent only shapes the layout params. The later addView
    // requires parent to be non-null when attachToParent is true.
    View root = inflater.inflate(R.layout.pdf_form_choice_multiple, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PdfFormChoiceMultipleBinding bind(@NonNull View rootView) {
    // Null input produces a report labelled rootView and a null result rather than a binding.
    if (rootView == null) {
      FlagLogger.report("rootView");
      return null;
    }

    // The label is the root itself, so no ID search happens and nothing can be missing. A
    // non-checkbox root throws ClassCastException.
    MaterialCheckBox pdfFormChoiceLabel = (MaterialCheckBox) rootView;

    return new PdfFormChoiceMultipleBinding((MaterialCheckBox) rootView, pdfFormChoiceLabel);
  }
}

/*
 * Binds a layout consisting of one MaterialRadioButton, which serves both as the root and as
 * pdfFormChoiceLabel. The inflate overloads produce the button and pass it to bind, which rejects
 * only a null view and otherwise wraps the cast button.
 */
package net.telrario.officereader.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.material.radiobutton.MaterialRadioButton;

import net.telrario.officereader.R;

import unnamed.FlagLogger;
import androidx.viewbinding.ViewBinding;

public final class PdfFormChoiceSingleBinding implements ViewBinding {
  @NonNull
  public final MaterialRadioButton rootView;

  /**
   * Same radio button as rootView, assigned from the identical cast in bind.
   */
  @NonNull
  public final MaterialRadioButton pdfFormChoiceLabel;

  public PdfFormChoiceSingleBinding(@NonNull MaterialRadioButton rootView,
      @NonNull MaterialRadioButton pdfFormChoiceLabel) {
    this.rootView = rootView;
    this.pdfFormChoiceLabel = pdfFormChoiceLabel;
  }

  @Override
  @NonNull
  public MaterialRadioButton getRoot() {
    return rootView;
  }

  @NonNull
  public static PdfFormChoiceSingleBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PdfFormChoiceSingleBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent is used for layout params while the inflater is told not to attach. Attaching happens
    // via addView below, which assumes a non-null parent.
    View root = inflater.inflate(R.layout.pdf_form_choice_single, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PdfFormChoiceSingleBinding bind(@NonNull View rootView) {
    // When no view is given, the report carries the label rootView and the method returns null.
    if (rootView == null) {
      FlagLogger.report("rootView");
      return null;
    }

    // Obtained by casting the root, not by looking it up by ID. A root of another type throws
    // ClassCastException.
    MaterialRadioButton pdfFormChoiceLabel = (MaterialRadioButton) rootView;

    return new PdfFormChoiceSingleBinding((MaterialRadioButton) rootView, pdfFormChoiceLabel);
  }
}

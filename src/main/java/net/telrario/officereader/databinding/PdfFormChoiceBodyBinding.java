/*
 * Binds a layout whose only view is a ListView, exposing it as both rootView and pdfFormChoices.
 * inflate builds the list and bind wraps it with no child lookups, reporting and returning null if
 * it receives no view.
 */
package net.telrario.officereader.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import net.telrario.officereader.R;

import unnamed.FlagLogger;
import androidx.viewbinding.ViewBinding;

public final class PdfFormChoiceBodyBinding implements ViewBinding {
  @NonNull
  public final ListView rootView;

  /**
   * Same object as rootView; writing through either field affects the one list.
   */
  @NonNull
  public final ListView pdfFormChoices;

  public PdfFormChoiceBodyBinding(@NonNull ListView rootView,
      @NonNull ListView pdfFormChoices) {
    this.rootView = rootView;
    this.pdfFormChoices = pdfFormChoices;
  }

  @Override
  @NonNull
  public ListView getRoot() {
    return rootView;
  }

  @NonNull
  public static PdfFormChoiceBodyBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PdfFormChoiceBodyBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent supplies layout params only; the list is attached by addView below, which needs a
    // non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.pdf_form_choice_body, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PdfFormChoiceBodyBinding bind(@NonNull View rootView) {
    // Only null input is rejected here, with a report labelled rootView.
    if (rootView == null) {
      FlagLogger.report("rootView");
      return null;
    }

    // The choices list is the root, so a root that is not a ListView throws ClassCastException
    // here.
    ListView pdfFormChoices = (ListView) rootView;

    return new PdfFormChoiceBodyBinding((ListView) rootView, pdfFormChoices);
  }
}

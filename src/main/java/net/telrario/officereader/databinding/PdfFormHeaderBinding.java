/*
 * Binds the pdf_form_header layout: a LinearLayout root with a close button and a title text. The
 * inflate overloads create the tree and hand its root to bind. bind finds both children by ID and
 * builds the binding only if both exist; otherwise it reports the first missing ID and throws
 * NullPointerException.
 */
package net.telrario.officereader.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.material.button.MaterialButton;
import com.kennyc.bottomsheet.widget.CompatLineHeightTextView;

import net.telrario.officereader.R;

import unnamed.FlagLogger;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class PdfFormHeaderBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final MaterialButton pdfFormClose;

  @NonNull
  public final CompatLineHeightTextView pdfFormTitle;

  /**
   * Assigns the three views as given, with no checks of its own.
   */
  public PdfFormHeaderBinding(@NonNull LinearLayout rootView,
      @NonNull MaterialButton pdfFormClose, @NonNull CompatLineHeightTextView pdfFormTitle) {
    this.rootView = rootView;
    this.pdfFormClose = pdfFormClose;
    this.pdfFormTitle = pdfFormTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PdfFormHeaderBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PdfFormHeaderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated detached; attachToParent true only takes effect through addView, which requires a
    // non-null parent.
    View root = inflater.inflate(R.layout.pdf_form_header, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Searches close first, then title. If only the title is absent, id ends as pdf_form_title and
   * the report names it; if the close button is absent, the title is never checked.
   */
  @NonNull
  public static PdfFormHeaderBinding bind(@NonNull View rootView) {
    // Leaves the block at the first missing view; id then holds that view's ID.
    int id;
    missingId: {
      id = R.id.pdf_form_close;
      MaterialButton pdfFormClose = ViewBindings.findChildViewById(rootView, id);
      if (pdfFormClose == null) {
        break missingId;
      }

      id = R.id.pdf_form_title;
      CompatLineHeightTextView pdfFormTitle = ViewBindings.findChildViewById(rootView, id);
      if (pdfFormTitle == null) {
        break missingId;
      }

      // Reached only when both lookups succeed. The root is cast to LinearLayout, which throws
      // ClassCastException if the layout's root is another type.
      return new PdfFormHeaderBinding((LinearLayout) rootView, pdfFormClose, pdfFormTitle);
    }
    // The resource name of the failed ID goes into the report, and an exception is thrown instead
    // of returning a binding.
    String missingId = rootView.getResources().getResourceName(id);
    FlagLogger.report("Missing required view with ID: ".concat(missingId));
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

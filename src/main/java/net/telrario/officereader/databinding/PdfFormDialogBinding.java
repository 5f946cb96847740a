/*
 * Binds the views of the pdf_form_dialog layout: a LinearLayout root holding an actions row, a
 * FrameLayout body, cancel and confirm buttons, and an error text. inflate builds the tree and
 * passes the root to bind. bind resolves the five children by ID in sequence and builds the
 * binding only if all are present; otherwise it reports the first missing ID and throws
 * NullPointerException.
 * Fields are final, and pdfFormRoot is the root view itself.
 */
package net.telrario.officereader.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textview.MaterialTextView;

import net.telrario.officereader.R;

import unnamed.FlagLogger;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class PdfFormDialogBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final LinearLayout pdfFormActions;

  @NonNull
  public final FrameLayout pdfFormBody;

  @NonNull
  public final MaterialButton pdfFormCancel;

  @NonNull
  public final MaterialButton pdfFormConfirm;

  @NonNull
  public final MaterialTextView pdfFormError;

  /**
   * Same object as rootView, assigned by casting the root in bind.
   */
  @NonNull
  public final LinearLayout pdfFormRoot;

  /**
   * Stores the given views without checking them. bind ensures every one was found first.
   */
  public PdfFormDialogBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout pdfFormActions, @NonNull FrameLayout pdfFormBody,
      @NonNull MaterialButton pdfFormCancel, @NonNull MaterialButton pdfFormConfirm,
      @NonNull MaterialTextView pdfFormError, @NonNull LinearLayout pdfFormRoot) {
    this.rootView = rootView;
    this.pdfFormActions = pdfFormActions;
    this.pdfFormBody = pdfFormBody;
    this.pdfFormCancel = pdfFormCancel;
    this.pdfFormConfirm = pdfFormConfirm;
    this.pdfFormError = pdfFormError;
    this.pdfFormRoot = pdfFormRoot;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PdfFormDialogBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PdfFormDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The tree is inflated detached, with parent used only for layout params. addView attaches it
    // afterwards when requested, and needs parent to be non-null then.
    View root = inflater.inflate(R.layout.pdf_form_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Looks up actions, body, cancel, confirm and error in that order, stopping at the first null.
   * For example, if confirm is missing, the first three lookups succeed, id becomes
   * pdf_form_confirm, and that is the name reported. The error lookup is never reached.
   */
  @NonNull
  public static PdfFormDialogBinding bind(@NonNull View rootView) {
    // Leaves the block at the first missing view; id then holds that view's ID.
    int id;
    missingId: {
      id = R.id.pdf_form_actions;
      LinearLayout pdfFormActions = ViewBindings.findChildViewById(rootView, id);
      if (pdfFormActions == null) {
        break missingId;
      }

      id = R.id.pdf_form_body;
      FrameLayout pdfFormBody = ViewBindings.findChildViewById(rootView, id);
      if (pdfFormBody == null) {
        break missingId;
      }

      id = R.id.pdf_form_cancel;
      MaterialButton pdfFormCancel = ViewBindings.findChildViewById(rootView, id);
      if (pdfFormCancel == null) {
        break missingId;
      }

      id = R.id.pdf_form_confirm;
      MaterialButton pdfFormConfirm = ViewBindings.findChildViewById(rootView, id);
      if (pdfFormConfirm == null) {
        break missingId;
      }

      id = R.id.pdf_form_error;
      MaterialTextView pdfFormError = ViewBindings.findChildViewById(rootView, id);
      if (pdfFormError == null) {
        break missingId;
      }

      // No lookup is needed because the root is this element, so it cannot be missing.
      LinearLayout pdfFormRoot = (LinearLayout) rootView;

      return new PdfFormDialogBinding((LinearLayout) rootView, pdfFormActions, pdfFormBody,
          pdfFormCancel, pdfFormConfirm, pdfFormError, pdfFormRoot);
    }
    // Runs only after a break. id names the lookup that failed, and the method then throws.
    String missingId = rootView.getResources().getResourceName(id);
    FlagLogger.report("Missing required view with ID: ".concat(missingId));
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

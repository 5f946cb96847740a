/*
 * Binds the views of the office_pages_quick_jump layout into one object of final fields. Callers
 * get the page step buttons, bookmark button, current-page summary, page input, go button, error
 * label and total text without repeated lookups. Either inflate overload builds the view tree and
 * hands its root to bind. bind resolves every child by ID and constructs the binding only once all
 * of them are found. The binding keeps no other state: every field is fixed at construction, and
 * getRoot returns the LinearLayout at the top of the inflated tree.
 */
package net.telrario.officereader.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatEditText;

import com.google.android.material.button.MaterialButton;
import com.kennyc.bottomsheet.widget.CompatLineHeightTextView;

import net.telrario.officereader.R;

import unnamed.FlagLogger;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class OfficePagesQuickJumpBinding implements ViewBinding {
  /**
   * Top of the inflated tree. bind casts the view it receives to LinearLayout, so a layout whose
   * root is another type fails there with ClassCastException.
   */
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final MaterialButton officePagesJumpDecrease;

  @NonNull
  public final MaterialButton officePagesJumpIncrease;

  @NonNull
  public final MaterialButton pagesCurrentBookmark;

  @NonNull
  public final LinearLayout pagesCurrentPage;

  @NonNull
  public final TextView pagesCurrentSummary;

  /**
   * Always the same object as rootView, because bind assigns the root to it instead of searching
   * for it by ID.
   */
  @NonNull
  public final LinearLayout pdfPagesJump;

  @NonNull
  public final LinearLayout pdfPagesJumpControls;

  @NonNull
  public final CompatLineHeightTextView pdfPagesJumpError;

  @NonNull
  public final LinearLayout pdfPagesJumpField;

  @NonNull
  public final MaterialButton pdfPagesJumpGo;

  /**
   * Page-number entry field, found by the pdf_pages_jump_input ID like the other children of the
   * root.
   */
  @NonNull
  public final AppCompatEditText pdfPagesJumpInput;

  @NonNull
  public final CompatLineHeightTextView pdfPagesJumpLabel;

  @NonNull
  public final LinearLayout pdfPagesJumpRow;

  @NonNull
  public final TextView pdfPagesJumpTotal;

  /**
   * Only stores the references and checks nothing. Going through bind is what ensures every
   * argument was actually found in the tree.
   */
  public OfficePagesQuickJumpBinding(@NonNull LinearLayout rootView,
      @NonNull MaterialButton officePagesJumpDecrease,
      @NonNull MaterialButton officePagesJumpIncrease,
      @NonNull MaterialButton pagesCurrentBookmark, @NonNull LinearLayout pagesCurrentPage,
      @NonNull TextView pagesCurrentSummary, @NonNull LinearLayout pdfPagesJump,
      @NonNull LinearLayout pdfPagesJumpControls, @NonNull CompatLineHeightTextView pdfPagesJumpError,
      @NonNull LinearLayout pdfPagesJumpField, @NonNull MaterialButton pdfPagesJumpGo,
      @NonNull AppCompatEditText pdfPagesJumpInput, @NonNull CompatLineHeightTextView pdfPagesJumpLabel,
      @NonNull LinearLayout pdfPagesJumpRow, @NonNull TextView pdfPagesJumpTotal) {
    this.rootView = rootView;
    this.officePagesJumpDecrease = officePagesJumpDecrease;
    this.officePagesJumpIncrease = officePagesJumpIncrease;
    this.pagesCurrentBookmark = pagesCurrentBookmark;
    this.pagesCurrentPage = pagesCurrentPage;
    this.pagesCurrentSummary = pagesCurrentSummary;
    this.pdfPagesJump = pdfPagesJump;
    this.pdfPagesJumpControls = pdfPagesJumpControls;
    this.pdfPagesJumpError = pdfPagesJumpError;
    this.pdfPagesJumpField = pdfPagesJumpField;
    this.pdfPagesJumpGo = pdfPagesJumpGo;
    this.pdfPagesJumpInput = pdfPagesJumpInput;
    this.pdfPagesJumpLabel = pdfPagesJumpLabel;
    this.pdfPagesJumpRow = pdfPagesJumpRow;
    this.pdfPagesJumpTotal = pdfPagesJumpTotal;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent, so the root gets no layout params from a container and stays
   * detached.
   */
  @NonNull
  public static OfficePagesQuickJumpBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * parent is handed to the inflater only so it can build matching layout params. Attaching is
   * done afterwards by addView, so bind always sees the standalone root. When attachToParent is
   * true, parent must be non-null, because addView is called on it directly.
   */
  @NonNull
  public static OfficePagesQuickJumpBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.office_pages_quick_jump, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Looks up each required child in a fixed order, setting id just before each lookup so that a
   * failure reports the right name. For example, if the increase button is absent, the decrease
   * button is found first, then id becomes office_pages_jump_increase, find returns null and
   * control jumps to the report. After reporting, the method throws NullPointerException.
   */
  @NonNull
  public static OfficePagesQuickJumpBinding bind(@NonNull View rootView) {
    // Leaves the block at the first missing view; id then holds that view's ID.
    int id;
    missingId: {
      id = R.id.office_pages_jump_decrease;
      MaterialButton officePagesJumpDecrease = ViewBindings.findChildViewById(rootView, id);
      if (officePagesJumpDecrease == null) {
        break missingId;
      }

      id = R.id.office_pages_jump_increase;
      MaterialButton officePagesJumpIncrease = ViewBindings.findChildViewById(rootView, id);
      if (officePagesJumpIncrease == null) {
        break missingId;
      }

      id = R.id.pages_current_bookmark;
      MaterialButton pagesCurrentBookmark = ViewBindings.findChildViewById(rootView, id);
      if (pagesCurrentBookmark == null) {
        break missingId;
      }

      id = R.id.pages_current_page;
      LinearLayout pagesCurrentPage = ViewBindings.findChildViewById(rootView, id);
      if (pagesCurrentPage == null) {
        break missingId;
      }

      id = R.id.pages_current_summary;
      TextView pagesCurrentSummary = ViewBindings.findChildViewById(rootView, id);
      if (pagesCurrentSummary == null) {
        break missingId;
      }

      // No lookup is done here because this element is the root itself, so it can never be
      // missing.
      LinearLayout pdfPagesJump = (LinearLayout) rootView;

      id = R.id.pdf_pages_jump_controls;
      LinearLayout pdfPagesJumpControls = ViewBindings.findChildViewById(rootView, id);
      if (pdfPagesJumpControls == null) {
        break missingId;
      }

      id = R.id.pdf_pages_jump_error;
      CompatLineHeightTextView pdfPagesJumpError = ViewBindings.findChildViewById(rootView, id);
      if (pdfPagesJumpError == null) {
        break missingId;
      }

      id = R.id.pdf_pages_jump_field;
      LinearLayout pdfPagesJumpField = ViewBindings.findChildViewById(rootView, id);
      if (pdfPagesJumpField == null) {
        break missingId;
      }

      id = R.id.pdf_pages_jump_go;
      MaterialButton pdfPagesJumpGo = ViewBindings.findChildViewById(rootView, id);
      if (pdfPagesJumpGo == null) {
        break missingId;
      }

      id = R.id.pdf_pages_jump_input;
      AppCompatEditText pdfPagesJumpInput = ViewBindings.findChildViewById(rootView, id);
      if (pdfPagesJumpInput == null) {
        break missingId;
      }

      id = R.id.pdf_pages_jump_label;
      CompatLineHeightTextView pdfPagesJumpLabel = ViewBindings.findChildViewById(rootView, id);
      if (pdfPagesJumpLabel == null) {
        break missingId;
      }

      id = R.id.pdf_pages_jump_row;
      LinearLayout pdfPagesJumpRow = ViewBindings.findChildViewById(rootView, id);
      if (pdfPagesJumpRow == null) {
        break missingId;
      }

      id = R.id.pdf_pages_jump_total;
      TextView pdfPagesJumpTotal = ViewBindings.findChildViewById(rootView, id);
      if (pdfPagesJumpTotal == null) {
        break missingId;
      }

      // Reached only when every lookup succeeded. rootView and pdfPagesJump are passed as the same
      // view.
      return new OfficePagesQuickJumpBinding((LinearLayout) rootView, officePagesJumpDecrease,
          officePagesJumpIncrease, pagesCurrentBookmark, pagesCurrentPage, pagesCurrentSummary,
          pdfPagesJump, pdfPagesJumpControls, pdfPagesJumpError, pdfPagesJumpField, pdfPagesJumpGo,
          pdfPagesJumpInput, pdfPagesJumpLabel, pdfPagesJumpRow, pdfPagesJumpTotal);
    }
    // id still holds the ID of the failed lookup, and getResourceName turns it into a readable
    // resource name for the report.
    String missingId = rootView.getResources().getResourceName(id);
    FlagLogger.report("Missing required view with ID: ".concat(missingId));
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

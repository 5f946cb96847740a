/*
 * Ties the views of the language picker sheet layout to typed fields, so callers reach them
 * without searching by id. inflate builds R.layout.language_picker_sheet, adds it to a parent only
 * when asked, and hands the root to bind. bind looks up each required child by id, one after
 * another, and stops at the first id whose lookup returns null. In that case it reports the
 * missing resource name and throws NullPointerException instead of returning a binding. The root
 * LinearLayout is stored
 * twice, as rootView and as languagePickerRoot.
 */
package net.telrario.officereader.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;

import com.google.android.material.button.MaterialButton;
import com.kennyc.bottomsheet.widget.CompatLineHeightTextView;

import net.telrario.officereader.R;
import net.telrario.officereader.ui.views.SortOptionsGrid;

import unnamed.FlagLogger;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class LanguagePickerSheetBinding implements ViewBinding {
  /**
   * Root of the inflated sheet and the value getRoot returns; bind passes this same object again
   * as languagePickerRoot.
   */
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final MaterialButton languagePickerApply;

  @NonNull
  public final CompatLineHeightTextView languagePickerAvailable;

  @NonNull
  public final MaterialButton languagePickerClose;

  @NonNull
  public final CompatLineHeightTextView languagePickerCurrent;

  @NonNull
  public final LinearLayout languagePickerFooter;

  @NonNull
  public final SortOptionsGrid languagePickerGrid;

  @NonNull
  public final CompatLineHeightTextView languagePickerHeading;

  @NonNull
  public final CompatLineHeightTextView languagePickerHint;

  /**
   * When built by bind this is the same LinearLayout as rootView, because bind casts the root and
   * passes it in both slots.
   */
  @NonNull
  public final LinearLayout languagePickerRoot;

  @NonNull
  public final NestedScrollView languagePickerScroll;

  @NonNull
  public final FrameLayout languagePickerSystemContainer;

  /**
   * Only stores references and runs no lookups or checks, so bind is the path that guarantees
   * every argument was actually found.
   */
  public LanguagePickerSheetBinding(@NonNull LinearLayout rootView,
      @NonNull MaterialButton languagePickerApply,
      @NonNull CompatLineHeightTextView languagePickerAvailable,
      @NonNull MaterialButton languagePickerClose,
      @NonNull CompatLineHeightTextView languagePickerCurrent,
      @NonNull LinearLayout languagePickerFooter, @NonNull SortOptionsGrid languagePickerGrid,
      @NonNull CompatLineHeightTextView languagePickerHeading,
      @NonNull CompatLineHeightTextView languagePickerHint,
      @NonNull LinearLayout languagePickerRoot, @NonNull NestedScrollView languagePickerScroll,
      @NonNull FrameLayout languagePickerSystemContainer) {
    this.rootView = rootView;
    this.languagePickerApply = languagePickerApply;
    this.languagePickerAvailable = languagePickerAvailable;
    this.languagePickerClose = languagePickerClose;
    this.languagePickerCurrent = languagePickerCurrent;
    this.languagePickerFooter = languagePickerFooter;
    this.languagePickerGrid = languagePickerGrid;
    this.languagePickerHeading = languagePickerHeading;
    this.languagePickerHint = languagePickerHint;
    this.languagePickerRoot = languagePickerRoot;
    this.languagePickerScroll = languagePickerScroll;
    this.languagePickerSystemContainer = languagePickerSystemContainer;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LanguagePickerSheetBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes a null parent and no attach, so the inflated root gets no layout params generated
    // from a parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LanguagePickerSheetBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches; the view is added by hand below. The parent is used only to
    // build layout params, and it must be non-null whenever attachToParent is true.
    View root = inflater.inflate(R.layout.language_picker_sheet, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LanguagePickerSheetBinding bind(@NonNull View rootView) {
    // Holds the id of the lookup in progress, so after a break it still names the missing view
    // that the report below prints.
    int id;
    // Every failed lookup breaks out of this labeled block to the report; only falling through to
    // the return yields a binding.
    missingId: {
      id = R.id.language_picker_apply;
      // A view found under this id but of another class throws ClassCastException here instead of
      // reaching the report.
      MaterialButton languagePickerApply = (MaterialButton) ViewBindings.findChildViewById(rootView, id);
      if (languagePickerApply == null) {
        break missingId;
      }

      id = R.id.language_picker_available;
      CompatLineHeightTextView languagePickerAvailable = (CompatLineHeightTextView) ViewBindings.findChildViewById(rootView, id);
      if (languagePickerAvailable == null) {
        break missingId;
      }

      id = R.id.language_picker_close;
      MaterialButton languagePickerClose = (MaterialButton) ViewBindings.findChildViewById(rootView, id);
      if (languagePickerClose == null) {
        break missingId;
      }

      id = R.id.language_picker_current;
      CompatLineHeightTextView languagePickerCurrent = (CompatLineHeightTextView) ViewBindings.findChildViewById(rootView, id);
      if (languagePickerCurrent == null) {
        break missingId;
      }

      id = R.id.language_picker_footer;
      LinearLayout languagePickerFooter = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (languagePickerFooter == null) {
        break missingId;
      }

      id = R.id.language_picker_grid;
      SortOptionsGrid languagePickerGrid = (SortOptionsGrid) ViewBindings.findChildViewById(rootView, id);
      if (languagePickerGrid == null) {
        break missingId;
      }

      id = R.id.language_picker_heading;
      CompatLineHeightTextView languagePickerHeading = (CompatLineHeightTextView) ViewBindings.findChildViewById(rootView, id);
      if (languagePickerHeading == null) {
        break missingId;
      }

      id = R.id.language_picker_hint;
      CompatLineHeightTextView languagePickerHint = (CompatLineHeightTextView) ViewBindings.findChildViewById(rootView, id);
      if (languagePickerHint == null) {
        break missingId;
      }

      // The root is cast rather than looked up because it fills the languagePickerRoot slot; a
      // root that is not a LinearLayout throws ClassCastException before the remaining lookups
      // run.
      LinearLayout root = (LinearLayout) rootView;

      id = R.id.language_picker_scroll;
      NestedScrollView languagePickerScroll = (NestedScrollView) ViewBindings.findChildViewById(rootView, id);
      if (languagePickerScroll == null) {
        break missingId;
      }

      id = R.id.language_picker_system_container;
      FrameLayout languagePickerSystemContainer = (FrameLayout) ViewBindings.findChildViewById(rootView, id);
      if (languagePickerSystemContainer == null) {
        break missingId;
      }

      return new LanguagePickerSheetBinding((LinearLayout) rootView, languagePickerApply,
          languagePickerAvailable, languagePickerClose, languagePickerCurrent,
          languagePickerFooter, languagePickerGrid, languagePickerHeading, languagePickerHint,
          root, languagePickerScroll, languagePickerSystemContainer);
    }
    // getResourceName turns the numeric id into its resource name for the message, and bind then
    // throws, so callers of bind and inflate never receive a null binding.
    String missingId = rootView.getResources().getResourceName(id);
    FlagLogger.report("Missing required view with ID: " + missingId);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

/*
 * Binds the markdown reading options sheet under a LinearLayout root. The sheet holds font size
 * controls with preview text, line spacing choices, and several display options kept as plain View
 * fields. inflate builds R.layout.markdown_reading_sheet, adds it to a parent only when asked, and
 * passes the root to bind. bind runs twenty lookups in alphabetical order of their ids and casts
 * the root between quick_options and scroll. It stops at the first missing view, reports its
 * resource name and throws NullPointerException. The root is stored both as rootView and as
 * mdReadingRoot.
 */
package net.telrario.officereader.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;

import com.google.android.material.button.MaterialButton;
import com.kennyc.bottomsheet.widget.CompatLineHeightTextView;

import net.telrario.officereader.R;

import unnamed.FlagLogger;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class MarkdownReadingSheetBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final LinearLayout mdFontControls;

  @NonNull
  public final MaterialButton mdFontDecrease;

  @NonNull
  public final MaterialButton mdFontIncrease;

  @NonNull
  public final TextView mdFontLabel;

  @NonNull
  public final TextView mdFontPreviewSample;

  @NonNull
  public final TextView mdFontPreviewText;

  @NonNull
  public final LinearLayout mdFontSteps;

  @NonNull
  public final MaterialButton mdReadingClose;

  /**
   * Typed as plain View: bind does no cast for this id, so the layout may put any widget class
   * under it without breaking bind.
   */
  @NonNull
  public final View mdReadingDisplayDivider;

  @NonNull
  public final CompatLineHeightTextView mdReadingHeading;

  /**
   * Like the divider, bound without a cast; callers that need a specific widget type must cast it
   * themselves.
   */
  @NonNull
  public final View mdReadingLockScreen;

  @NonNull
  public final View mdReadingQuickOptions;

  /**
   * When built by bind this is the same object as rootView, because bind passes the cast root in
   * this slot.
   */
  @NonNull
  public final LinearLayout mdReadingRoot;

  @NonNull
  public final NestedScrollView mdReadingScroll;

  /**
   * Bound as plain View, so bind applies no type check to this id.
   */
  @NonNull
  public final View mdReadingScrollbar;

  @NonNull
  public final View mdReadingSlideDirection;

  @NonNull
  public final LinearLayout mdSpacingChoices;

  @NonNull
  public final MaterialButton mdSpacingCompact;

  @NonNull
  public final TextView mdSpacingHeading;

  @NonNull
  public final MaterialButton mdSpacingRelaxed;

  @NonNull
  public final MaterialButton mdSpacingStandard;

  /**
   * Arguments follow the field order; bind supplies the cast root, not a looked-up child, for
   * mdReadingRoot.
   */
  public MarkdownReadingSheetBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout mdFontControls, @NonNull MaterialButton mdFontDecrease,
      @NonNull MaterialButton mdFontIncrease, @NonNull TextView mdFontLabel,
      @NonNull TextView mdFontPreviewSample, @NonNull TextView mdFontPreviewText,
      @NonNull LinearLayout mdFontSteps, @NonNull MaterialButton mdReadingClose,
      @NonNull View mdReadingDisplayDivider, @NonNull CompatLineHeightTextView mdReadingHeading,
      @NonNull View mdReadingLockScreen, @NonNull View mdReadingQuickOptions,
      @NonNull LinearLayout mdReadingRoot, @NonNull NestedScrollView mdReadingScroll,
      @NonNull View mdReadingScrollbar, @NonNull View mdReadingSlideDirection,
      @NonNull LinearLayout mdSpacingChoices, @NonNull MaterialButton mdSpacingCompact,
      @NonNull TextView mdSpacingHeading, @NonNull MaterialButton mdSpacingRelaxed,
      @NonNull MaterialButton mdSpacingStandard) {
    this.rootView = rootView;
    this.mdFontControls = mdFontControls;
    this.mdFontDecrease = mdFontDecrease;
    this.mdFontIncrease = mdFontIncrease;
    this.mdFontLabel = mdFontLabel;
    this.mdFontPreviewSample = mdFontPreviewSample;
    this.mdFontPreviewText = mdFontPreviewText;
    this.mdFontSteps = mdFontSteps;
    this.mdReadingClose = mdReadingClose;
    this.mdReadingDisplayDivider = mdReadingDisplayDivider;
    this.mdReadingHeading = mdReadingHeading;
    this.mdReadingLockScreen = mdReadingLockScreen;
    this.mdReadingQuickOptions = mdReadingQuickOptions;
    this.mdReadingRoot = mdReadingRoot;
    this.mdReadingScroll = mdReadingScroll;
    this.mdReadingScrollbar = mdReadingScrollbar;
    this.mdReadingSlideDirection = mdReadingSlideDirection;
    this.mdSpacingChoices = mdSpacingChoices;
    this.mdSpacingCompact = mdSpacingCompact;
    this.mdSpacingHeading = mdSpacingHeading;
    this.mdSpacingRelaxed = mdSpacingRelaxed;
    this.mdSpacingStandard = mdSpacingStandard;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MarkdownReadingSheetBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and no attach; the caller decides where the returned root goes.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MarkdownReadingSheetBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches; the view is added by hand below. attachToParent true needs a
    // non-null parent.
    View root = inflater.inflate(R.layout.markdown_reading_sheet, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MarkdownReadingSheetBinding bind(@NonNull View rootView) {
    // Updated before every lookup, so after a break it names exactly the view that was missing.
    int id;
    // Each failed lookup breaks out of this labeled block to the report; only a full pass reaches
    // the return.
    missingId: {
      id = R.id.md_font_controls;
      // A view found under this id but of another class throws ClassCastException here rather than
      // being reported as missing.
      LinearLayout mdFontControls = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (mdFontControls == null) {
        break missingId;
      }

      id = R.id.md_font_decrease;
      MaterialButton mdFontDecrease = (MaterialButton) ViewBindings.findChildViewById(rootView, id);
      if (mdFontDecrease == null) {
        break missingId;
      }

      id = R.id.md_font_increase;
      MaterialButton mdFontIncrease = (MaterialButton) ViewBindings.findChildViewById(rootView, id);
      if (mdFontIncrease == null) {
        break missingId;
      }

      id = R.id.md_font_label;
      TextView mdFontLabel = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (mdFontLabel == null) {
        break missingId;
      }

      id = R.id.md_font_preview_sample;
      TextView mdFontPreviewSample = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (mdFontPreviewSample == null) {
        break missingId;
      }

      id = R.id.md_font_preview_text;
      TextView mdFontPreviewText = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (mdFontPreviewText == null) {
        break missingId;
      }

      // Last of the font lookups; a miss here still leaves the reading and spacing views
      // unchecked, since bind stops at the first gap.
      id = R.id.md_font_steps;
      LinearLayout mdFontSteps = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (mdFontSteps == null) {
        break missingId;
      }

      id = R.id.md_reading_close;
      MaterialButton mdReadingClose = (MaterialButton) ViewBindings.findChildViewById(rootView, id);
      if (mdReadingClose == null) {
        break missingId;
      }

      id = R.id.md_reading_display_divider;
      // No cast here, so only a missing id can fail this step.
      View mdReadingDisplayDivider = ViewBindings.findChildViewById(rootView, id);
      if (mdReadingDisplayDivider == null) {
        break missingId;
      }

      id = R.id.md_reading_heading;
      CompatLineHeightTextView mdReadingHeading = (CompatLineHeightTextView) ViewBindings.findChildViewById(rootView, id);
      if (mdReadingHeading == null) {
        break missingId;
      }

      id = R.id.md_reading_lock_screen;
      View mdReadingLockScreen = ViewBindings.findChildViewById(rootView, id);
      if (mdReadingLockScreen == null) {
        break missingId;
      }

      id = R.id.md_reading_quick_options;
      View mdReadingQuickOptions = ViewBindings.findChildViewById(rootView, id);
      if (mdReadingQuickOptions == null) {
        break missingId;
      }

      // The root cast comes between lookups; a root that is not a LinearLayout throws before the
      // scroll and spacing views are searched.
      LinearLayout root = (LinearLayout) rootView;

      id = R.id.md_reading_scroll;
      NestedScrollView mdReadingScroll = (NestedScrollView) ViewBindings.findChildViewById(rootView, id);
      if (mdReadingScroll == null) {
        break missingId;
      }

      id = R.id.md_reading_scrollbar;
      View mdReadingScrollbar = ViewBindings.findChildViewById(rootView, id);
      if (mdReadingScrollbar == null) {
        break missingId;
      }

      id = R.id.md_reading_slide_direction;
      // Another uncast lookup; any view class satisfies it.
      View mdReadingSlideDirection = ViewBindings.findChildViewById(rootView, id);
      if (mdReadingSlideDirection == null) {
        break missingId;
      }

      // The five spacing lookups follow the same pattern: cast, null check, break.
      id = R.id.md_spacing_choices;
      LinearLayout mdSpacingChoices = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (mdSpacingChoices == null) {
        break missingId;
      }

      id = R.id.md_spacing_compact;
      MaterialButton mdSpacingCompact = (MaterialButton) ViewBindings.findChildViewById(rootView, id);
      if (mdSpacingCompact == null) {
        break missingId;
      }

      id = R.id.md_spacing_heading;
      TextView mdSpacingHeading = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (mdSpacingHeading == null) {
        break missingId;
      }

      id = R.id.md_spacing_relaxed;
      MaterialButton mdSpacingRelaxed = (MaterialButton) ViewBindings.findChildViewById(rootView, id);
      if (mdSpacingRelaxed == null) {
        break missingId;
      }

      // Last lookup; passing it means all twenty children were found.
      id = R.id.md_spacing_standard;
      MaterialButton mdSpacingStandard = (MaterialButton) ViewBindings.findChildViewById(rootView, id);
      if (mdSpacingStandard == null) {
        break missingId;
      }

      // rootView is cast again here and is the same object as root, so rootView and mdReadingRoot
      // share one view.
      return new MarkdownReadingSheetBinding((LinearLayout) rootView, mdFontControls,
          mdFontDecrease, mdFontIncrease, mdFontLabel, mdFontPreviewSample, mdFontPreviewText,
          mdFontSteps, mdReadingClose, mdReadingDisplayDivider, mdReadingHeading,
          mdReadingLockScreen, mdReadingQuickOptions, root, mdReadingScroll, mdReadingScrollbar,
          mdReadingSlideDirection, mdSpacingChoices, mdSpacingCompact, mdSpacingHeading,
          mdSpacingRelaxed, mdSpacingStandard);
    }
    // getResourceName turns the saved id into its resource name for the report; bind then throws,
    // so callers of bind and inflate never receive a null binding.
    String missingId = rootView.getResources().getResourceName(id);
    FlagLogger.report("Missing required view with ID: " + missingId);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

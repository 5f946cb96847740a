/*
 * Binds the theme picker sheet layout to typed fields. These cover the three theme
 * MaterialButtons, the apply, cancel and close buttons, the heading and preview note texts, a
 * FrameLayout for the preview, and the NestedScrollView. Callers use inflate or pass an existing
 * tree to bind, which looks up each child in order and builds the binding only when all are
 * present. The root must be a LinearLayout and is stored twice, as rootView and as
 * themePickerRoot.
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

import unnamed.FlagLogger;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class ThemePickerSheetBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final MaterialButton menuThemeDark;

  @NonNull
  public final MaterialButton menuThemeLight;

  @NonNull
  public final MaterialButton menuThemeSystemDefault;

  @NonNull
  public final MaterialButton themePickerApply;

  @NonNull
  public final MaterialButton themePickerCancel;

  @NonNull
  public final LinearLayout themePickerChoices;

  @NonNull
  public final MaterialButton themePickerClose;

  /**
   * Typed as the library's CompatLineHeightTextView rather than a plain TextView, as is
   * themePickerPreviewNote.
   */
  @NonNull
  public final CompatLineHeightTextView themePickerHeading;

  @NonNull
  public final FrameLayout themePickerPreviewContainer;

  @NonNull
  public final CompatLineHeightTextView themePickerPreviewNote;

  /**
   * Same object as rootView; bind assigns both from the root view it receives.
   */
  @NonNull
  public final LinearLayout themePickerRoot;

  @NonNull
  public final NestedScrollView themePickerScroll;

  /**
   * Stores the arguments without checks. Parameters follow the field order, and several neighbours
   * are MaterialButtons, so swapped arguments would compile and bind the wrong buttons.
   */
  public ThemePickerSheetBinding(@NonNull LinearLayout rootView,
      @NonNull MaterialButton menuThemeDark, @NonNull MaterialButton menuThemeLight,
      @NonNull MaterialButton menuThemeSystemDefault, @NonNull MaterialButton themePickerApply,
      @NonNull MaterialButton themePickerCancel, @NonNull LinearLayout themePickerChoices,
      @NonNull MaterialButton themePickerClose,
      @NonNull CompatLineHeightTextView themePickerHeading,
      @NonNull FrameLayout themePickerPreviewContainer,
      @NonNull CompatLineHeightTextView themePickerPreviewNote,
      @NonNull LinearLayout themePickerRoot, @NonNull NestedScrollView themePickerScroll) {
    this.rootView = rootView;
    this.menuThemeDark = menuThemeDark;
    this.menuThemeLight = menuThemeLight;
    this.menuThemeSystemDefault = menuThemeSystemDefault;
    this.themePickerApply = themePickerApply;
    this.themePickerCancel = themePickerCancel;
    this.themePickerChoices = themePickerChoices;
    this.themePickerClose = themePickerClose;
    this.themePickerHeading = themePickerHeading;
    this.themePickerPreviewContainer = themePickerPreviewContainer;
    this.themePickerPreviewNote = themePickerPreviewNote;
    this.themePickerRoot = themePickerRoot;
    this.themePickerScroll = themePickerScroll;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ThemePickerSheetBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * The parent is used only for layout params. Attaching by hand keeps the returned root the sheet
   * itself, and attachToParent true requires a non-null parent.
   */
  @NonNull
  public static ThemePickerSheetBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.theme_picker_sheet, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Resolves the eleven looked-up children in field order and returns the binding, or reports the
   * first missing id and throws NullPointerException. If menu_theme_light is absent, id still
   * holds that value at
   * the break, so the report names it even though menu_theme_dark was already found.
   */
  @NonNull
  public static ThemePickerSheetBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.menu_theme_dark;
      MaterialButton menuThemeDark = ViewBindings.findChildViewById(rootView, id);
      if (menuThemeDark == null) {
        break missingId;
      }

      id = R.id.menu_theme_light;
      MaterialButton menuThemeLight = ViewBindings.findChildViewById(rootView, id);
      if (menuThemeLight == null) {
        break missingId;
      }

      id = R.id.menu_theme_system_default;
      MaterialButton menuThemeSystemDefault = ViewBindings.findChildViewById(rootView, id);
      if (menuThemeSystemDefault == null) {
        break missingId;
      }

      id = R.id.theme_picker_apply;
      MaterialButton themePickerApply = ViewBindings.findChildViewById(rootView, id);
      if (themePickerApply == null) {
        break missingId;
      }

      id = R.id.theme_picker_cancel;
      MaterialButton themePickerCancel = ViewBindings.findChildViewById(rootView, id);
      if (themePickerCancel == null) {
        break missingId;
      }

      id = R.id.theme_picker_choices;
      LinearLayout themePickerChoices = ViewBindings.findChildViewById(rootView, id);
      if (themePickerChoices == null) {
        break missingId;
      }

      id = R.id.theme_picker_close;
      MaterialButton themePickerClose = ViewBindings.findChildViewById(rootView, id);
      if (themePickerClose == null) {
        break missingId;
      }

      id = R.id.theme_picker_heading;
      CompatLineHeightTextView themePickerHeading = ViewBindings.findChildViewById(rootView, id);
      if (themePickerHeading == null) {
        break missingId;
      }

      id = R.id.theme_picker_preview_container;
      FrameLayout themePickerPreviewContainer = ViewBindings.findChildViewById(rootView, id);
      if (themePickerPreviewContainer == null) {
        break missingId;
      }

      id = R.id.theme_picker_preview_note;
      CompatLineHeightTextView themePickerPreviewNote = ViewBindings.findChildViewById(rootView, id);
      if (themePickerPreviewNote == null) {
        break missingId;
      }

      // The root is taken by cast, not looked up, and id is not changed here. A root of another
      // class therefore throws ClassCastException rather than reaching the missing-id report.
      LinearLayout themePickerRoot = (LinearLayout) rootView;

      id = R.id.theme_picker_scroll;
      NestedScrollView themePickerScroll = ViewBindings.findChildViewById(rootView, id);
      if (themePickerScroll == null) {
        break missingId;
      }

      return new ThemePickerSheetBinding((LinearLayout) rootView, menuThemeDark, menuThemeLight,
          menuThemeSystemDefault, themePickerApply, themePickerCancel, themePickerChoices,
          themePickerClose, themePickerHeading, themePickerPreviewContainer, themePickerPreviewNote,
          themePickerRoot, themePickerScroll);
    }
    // Reached only by a break. The resource name of the last id tried goes into the error, and the
    // caller receives an exception instead of null.
    String missingId = rootView.getResources().getResourceName(id);
    FlagLogger.reportError("Missing required view with ID: ".concat(missingId));
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

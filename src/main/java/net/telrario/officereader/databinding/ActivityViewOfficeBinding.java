/*
 * Binds the views of the activity_view_office layout to typed fields so callers reach them without
 * their own id lookups. inflate builds the tree from that layout and passes its root to bind. bind
 * searches the root's children for each required id in field order, wraps the app bar, footer and
 * loading views in nested bindings, and constructs the object only after all were found. On the
 * first missing id, bind hands that id's resource name to Assertions.fail. The root must be a
 * ConstraintLayout.
 */
package net.telrario.officereader.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;

import net.telrario.common.views.ShapedImageView;
import net.telrario.officereader.R;

import unnamed.Assertions;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class ActivityViewOfficeBinding implements ViewBinding {
  /**
   * The same view that was passed to bind, cast to ConstraintLayout; getRoot returns it.
   */
  @NonNull
  public final ConstraintLayout root;

  /**
   * Nested binding built by CmAppbarViewerBinding.bind from the view under R.id.appbar. The app
   * bar's own children are reached through it, not through fields here.
   */
  @NonNull
  public final CmAppbarViewerBinding appbar;

  /**
   * Footer binding. This screen uses FooterViewOfficeBinding, built the same way from the view
   * under R.id.bottom_buttons.
   */
  @NonNull
  public final FooterViewOfficeBinding bottomButtons;

  /**
   * The seven ShapedImageView fields from here on are plain views found by id; unlike appbar and
   * loadingLayout, they are not wrapped in nested bindings.
   */
  @NonNull
  public final ShapedImageView btnCopy;

  @NonNull
  public final ShapedImageView btnDismissSelection;

  @NonNull
  public final ShapedImageView btnReadAloud;

  @NonNull
  public final ShapedImageView btnReadCell;

  @NonNull
  public final ShapedImageView btnSelectPage;

  @NonNull
  public final ShapedImageView btnTranslate;

  @NonNull
  public final ShapedImageView btnWebSearch;

  /**
   * LinearLayout under R.id.legacy_word_recovery_bar. legacyWordRecoverySave is looked up right
   * after it, as its own required id.
   */
  @NonNull
  public final LinearLayout legacyWordRecoveryBar;

  @NonNull
  public final MaterialButton legacyWordRecoverySave;

  /**
   * Also a nested binding, created in bind as soon as the loading_layout view is found.
   */
  @NonNull
  public final CmLoadingViewBinding loadingLayout;

  @NonNull
  public final FrameLayout officeContent;

  @NonNull
  public final AppCompatTextView officeNote;

  @NonNull
  public final TextView omittedDrawingsNotice;

  @NonNull
  public final AppCompatImageButton screenMode;

  @NonNull
  public final MaterialCardView selectionSpeechStatus;

  @NonNull
  public final AppCompatImageView selectionSpeechStatusIcon;

  @NonNull
  public final TextView selectionSpeechStatusText;

  @NonNull
  public final MaterialCardView selectionToolbar;

  /**
   * The three spreadsheet_cell_preview views are looked up last, so a layout missing one of them
   * fails only after all other views were found.
   */
  @NonNull
  public final LinearLayout spreadsheetCellPreview;

  @NonNull
  public final TextView spreadsheetCellPreviewAddress;

  @NonNull
  public final TextView spreadsheetCellPreviewText;

  /**
   * Assigns each argument to its field without checks. bind is the path that guarantees every
   * argument is a view found under the matching id, passed in the same order as the fields.
   */
  public ActivityViewOfficeBinding(@NonNull ConstraintLayout root,
      @NonNull CmAppbarViewerBinding appbar, @NonNull FooterViewOfficeBinding bottomButtons,
      @NonNull ShapedImageView btnCopy, @NonNull ShapedImageView btnDismissSelection,
      @NonNull ShapedImageView btnReadAloud, @NonNull ShapedImageView btnReadCell,
      @NonNull ShapedImageView btnSelectPage, @NonNull ShapedImageView btnTranslate,
      @NonNull ShapedImageView btnWebSearch, @NonNull LinearLayout legacyWordRecoveryBar,
      @NonNull MaterialButton legacyWordRecoverySave, @NonNull CmLoadingViewBinding loadingLayout,
      @NonNull FrameLayout officeContent, @NonNull AppCompatTextView officeNote,
      @NonNull TextView omittedDrawingsNotice, @NonNull AppCompatImageButton screenMode,
      @NonNull MaterialCardView selectionSpeechStatus,
      @NonNull AppCompatImageView selectionSpeechStatusIcon,
      @NonNull TextView selectionSpeechStatusText, @NonNull MaterialCardView selectionToolbar,
      @NonNull LinearLayout spreadsheetCellPreview,
      @NonNull TextView spreadsheetCellPreviewAddress, @NonNull TextView spreadsheetCellPreviewText) {
    this.root = root;
    this.appbar = appbar;
    this.bottomButtons = bottomButtons;
    this.btnCopy = btnCopy;
    this.btnDismissSelection = btnDismissSelection;
    this.btnReadAloud = btnReadAloud;
    this.btnReadCell = btnReadCell;
    this.btnSelectPage = btnSelectPage;
    this.btnTranslate = btnTranslate;
    this.btnWebSearch = btnWebSearch;
    this.legacyWordRecoveryBar = legacyWordRecoveryBar;
    this.legacyWordRecoverySave = legacyWordRecoverySave;
    this.loadingLayout = loadingLayout;
    this.officeContent = officeContent;
    this.officeNote = officeNote;
    this.omittedDrawingsNotice = omittedDrawingsNotice;
    this.screenMode = screenMode;
    this.selectionSpeechStatus = selectionSpeechStatus;
    this.selectionSpeechStatusIcon = selectionSpeechStatusIcon;
    this.selectionSpeechStatusText = selectionSpeechStatusText;
    this.selectionToolbar = selectionToolbar;
    this.spreadsheetCellPreview = spreadsheetCellPreview;
    this.spreadsheetCellPreviewAddress = spreadsheetCellPreviewAddress;
    this.spreadsheetCellPreviewText = spreadsheetCellPreviewText;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    // Narrows the ViewBinding return type to ConstraintLayout; the value is the view that bind
    // received.
    return root;
  }

  @NonNull
  public static ActivityViewOfficeBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root gets no layout params from a container and is not
    // attached. The caller adds it where needed.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityViewOfficeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here; attaching is done with addView below. That call needs
    // parent to be non-null whenever attachToParent is true, and bind runs on the root either way.
    View root = inflater.inflate(R.layout.activity_view_office, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityViewOfficeBinding bind(@NonNull View rootView) {
    int id;
    // The labeled block lets any failed lookup jump straight to the error report after it. Only
    // the final return inside the block leaves the method with a binding.
    missingId: {
      id = R.id.appbar;
      View appbar = ViewBindings.findChildViewById(rootView, id);
      if (appbar == null) {
        break missingId;
      }
      // The nested binding is created right away, before the remaining ids are searched, so
      // anything its own bind reports comes ahead of later missing ids here.
      CmAppbarViewerBinding binding_appbar = CmAppbarViewerBinding.bind(appbar);

      id = R.id.bottom_buttons;
      View bottomButtons = ViewBindings.findChildViewById(rootView, id);
      if (bottomButtons == null) {
        break missingId;
      }
      FooterViewOfficeBinding binding_bottomButtons = FooterViewOfficeBinding.bind(bottomButtons);

      id = R.id.btnCopy;
      // ViewBindings.findChildViewById searches the children of rootView, not rootView itself. The
      // unchecked generic result is cast to ShapedImageView on assignment, so a different view
      // class under this id ends in ClassCastException.
      ShapedImageView btnCopy = ViewBindings.findChildViewById(rootView, id);
      if (btnCopy == null) {
        break missingId;
      }

      id = R.id.btnDismissSelection;
      ShapedImageView btnDismissSelection = ViewBindings.findChildViewById(rootView, id);
      if (btnDismissSelection == null) {
        break missingId;
      }

      id = R.id.btnReadAloud;
      ShapedImageView btnReadAloud = ViewBindings.findChildViewById(rootView, id);
      if (btnReadAloud == null) {
        break missingId;
      }

      id = R.id.btnReadCell;
      ShapedImageView btnReadCell = ViewBindings.findChildViewById(rootView, id);
      if (btnReadCell == null) {
        break missingId;
      }

      id = R.id.btnSelectPage;
      ShapedImageView btnSelectPage = ViewBindings.findChildViewById(rootView, id);
      if (btnSelectPage == null) {
        break missingId;
      }

      id = R.id.btnTranslate;
      ShapedImageView btnTranslate = ViewBindings.findChildViewById(rootView, id);
      if (btnTranslate == null) {
        break missingId;
      }

      id = R.id.btnWebSearch;
      ShapedImageView btnWebSearch = ViewBindings.findChildViewById(rootView, id);
      if (btnWebSearch == null) {
        break missingId;
      }

      id = R.id.legacy_word_recovery_bar;
      LinearLayout legacyWordRecoveryBar = ViewBindings.findChildViewById(rootView, id);
      if (legacyWordRecoveryBar == null) {
        break missingId;
      }

      id = R.id.legacy_word_recovery_save;
      MaterialButton legacyWordRecoverySave = ViewBindings.findChildViewById(rootView, id);
      if (legacyWordRecoverySave == null) {
        break missingId;
      }

      id = R.id.loading_layout;
      View loadingLayout = ViewBindings.findChildViewById(rootView, id);
      if (loadingLayout == null) {
        break missingId;
      }
      CmLoadingViewBinding binding_loadingLayout = CmLoadingViewBinding.bind(loadingLayout);

      id = R.id.office_content;
      FrameLayout officeContent = ViewBindings.findChildViewById(rootView, id);
      if (officeContent == null) {
        break missingId;
      }

      id = R.id.office_note;
      AppCompatTextView officeNote = ViewBindings.findChildViewById(rootView, id);
      if (officeNote == null) {
        break missingId;
      }

      id = R.id.omitted_drawings_notice;
      TextView omittedDrawingsNotice = ViewBindings.findChildViewById(rootView, id);
      if (omittedDrawingsNotice == null) {
        break missingId;
      }

      id = R.id.screen_mode;
      AppCompatImageButton screenMode = ViewBindings.findChildViewById(rootView, id);
      if (screenMode == null) {
        break missingId;
      }

      id = R.id.selectionSpeechStatus;
      MaterialCardView selectionSpeechStatus = ViewBindings.findChildViewById(rootView, id);
      if (selectionSpeechStatus == null) {
        break missingId;
      }

      id = R.id.selectionSpeechStatusIcon;
      AppCompatImageView selectionSpeechStatusIcon = ViewBindings.findChildViewById(rootView, id);
      if (selectionSpeechStatusIcon == null) {
        break missingId;
      }

      id = R.id.selectionSpeechStatusText;
      TextView selectionSpeechStatusText = ViewBindings.findChildViewById(rootView, id);
      if (selectionSpeechStatusText == null) {
        break missingId;
      }

      id = R.id.selectionToolbar;
      MaterialCardView selectionToolbar = ViewBindings.findChildViewById(rootView, id);
      if (selectionToolbar == null) {
        break missingId;
      }

      id = R.id.spreadsheet_cell_preview;
      LinearLayout spreadsheetCellPreview = ViewBindings.findChildViewById(rootView, id);
      if (spreadsheetCellPreview == null) {
        break missingId;
      }

      id = R.id.spreadsheet_cell_preview_address;
      TextView spreadsheetCellPreviewAddress = ViewBindings.findChildViewById(rootView, id);
      if (spreadsheetCellPreviewAddress == null) {
        break missingId;
      }

      id = R.id.spreadsheet_cell_preview_text;
      TextView spreadsheetCellPreviewText = ViewBindings.findChildViewById(rootView, id);
      if (spreadsheetCellPreviewText == null) {
        break missingId;
      }

      // Reached only when every lookup above returned a view. The cast requires the layout root to
      // be a ConstraintLayout.
      return new ActivityViewOfficeBinding((ConstraintLayout) rootView, binding_appbar,
          binding_bottomButtons, btnCopy, btnDismissSelection, btnReadAloud, btnReadCell,
          btnSelectPage, btnTranslate, btnWebSearch, legacyWordRecoveryBar, legacyWordRecoverySave,
          binding_loadingLayout, officeContent, officeNote, omittedDrawingsNotice, screenMode,
          selectionSpeechStatus, selectionSpeechStatusIcon, selectionSpeechStatusText,
          selectionToolbar, spreadsheetCellPreview, spreadsheetCellPreviewAddress,
          spreadsheetCellPreviewText);
    }
    // Example: every view up to office_note is found and omitted_drawings_notice is missing. id
    // still holds R.id.omitted_drawings_notice, so the message ends in its full
    // package:id/omitted_drawings_notice resource name.
    String missingId = rootView.getResources().getResourceName(id);
    Assertions.fail("Missing required view with ID: ".concat(missingId));
    return null;
  }
}

/*
 * Gives typed references to the views of the activity_view_csv layout, so callers never look views
 * up by id themselves. Both inflate overloads inflate the layout and pass its root to bind. bind
 * fetches every required child by id, wraps the three included sections in their own binding
 * types, and hands everything to the constructor at once. Every field is final and set only there,
 * so a binding always points into the one view tree that existed when bind ran.
 */
package net.telrario.officereader.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.material.card.MaterialCardView;

import net.telrario.common.views.ShapedImageView;
import net.telrario.officereader.R;

import unnamed.Assertions;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

/**
 * Implements l57 through getRoot. An instance holds references into exactly one inflated tree, so
 * each new inflation needs its own binding.
 */
public final class ActivityViewCsvBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout root;

  /**
   * appbar, bottomButtons and loadingLayout hold nested binding objects rather than raw views.
   * bind finds their root views by id and converts each one with that type's own bind method.
   */
  @NonNull
  public final CmAppbarViewerBinding appbar;

  @NonNull
  public final FooterViewMarkdownBinding bottomButtons;

  @NonNull
  public final ShapedImageView btnCopy;

  @NonNull
  public final ShapedImageView btnDismissSelection;

  @NonNull
  public final ShapedImageView btnReadAloud;

  @NonNull
  public final ShapedImageView btnSelectPage;

  @NonNull
  public final ShapedImageView btnTranslate;

  @NonNull
  public final ShapedImageView btnWebSearch;

  @NonNull
  public final CmLoadingViewBinding loadingLayout;

  @NonNull
  public final FrameLayout officeContent;

  @NonNull
  public final AppCompatTextView officeNote;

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
   * Only stores its arguments and does no lookup or checking. A caller using it directly must
   * supply views from the same tree itself, whereas bind guarantees that every one was found.
   */
  public ActivityViewCsvBinding(@NonNull ConstraintLayout root,
      @NonNull CmAppbarViewerBinding appbar, @NonNull FooterViewMarkdownBinding bottomButtons,
      @NonNull ShapedImageView btnCopy, @NonNull ShapedImageView btnDismissSelection,
      @NonNull ShapedImageView btnReadAloud, @NonNull ShapedImageView btnSelectPage,
      @NonNull ShapedImageView btnTranslate, @NonNull ShapedImageView btnWebSearch,
      @NonNull CmLoadingViewBinding loadingLayout, @NonNull FrameLayout officeContent,
      @NonNull AppCompatTextView officeNote, @NonNull AppCompatImageButton screenMode,
      @NonNull MaterialCardView selectionSpeechStatus,
      @NonNull AppCompatImageView selectionSpeechStatusIcon,
      @NonNull TextView selectionSpeechStatusText, @NonNull MaterialCardView selectionToolbar) {
    this.root = root;
    this.appbar = appbar;
    this.bottomButtons = bottomButtons;
    this.btnCopy = btnCopy;
    this.btnDismissSelection = btnDismissSelection;
    this.btnReadAloud = btnReadAloud;
    this.btnSelectPage = btnSelectPage;
    this.btnTranslate = btnTranslate;
    this.btnWebSearch = btnWebSearch;
    this.loadingLayout = loadingLayout;
    this.officeContent = officeContent;
    this.officeNote = officeNote;
    this.screenMode = screenMode;
    this.selectionSpeechStatus = selectionSpeechStatus;
    this.selectionSpeechStatusIcon = selectionSpeechStatusIcon;
    this.selectionSpeechStatusText = selectionSpeechStatusText;
    this.selectionToolbar = selectionToolbar;
  }

  /**
   * Returns the ConstraintLayout stored by the constructor, never a newly built view, so repeated
   * calls give the same object.
   */
  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return root;
  }

  /**
   * Inflates with no parent, so the root's layout params from XML are dropped by the inflater and
   * the tree stays detached until the caller adds it.
   */
  @NonNull
  public static ActivityViewCsvBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityViewCsvBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing the parent with attachToParent false still lets the inflater build the root's layout
    // params from that parent. Attaching is done separately below, so the view handed to bind is
    // the layout's own root rather than the parent.
    View root = inflater.inflate(R.layout.activity_view_csv, parent, false);
    // With attachToParent true and a null parent, the addView call fails on the null reference, so
    // true requires a non-null parent.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityViewCsvBinding bind(@NonNull View rootView) {
    // Look up each required child view; the first missing one breaks out to the error below.
    int id;
    // id is overwritten before each lookup, so after a break out of the labelled block it still
    // holds the id that was not found. For example, if btnCopy is absent, id equals R.id.btnCopy
    // and the later ids are never tried.
    missingId: {
      id = R.id.appbar;
      View appbar = ViewBindings.findChildViewById(rootView, id);
      if (appbar == null) {
        break missingId;
      }
      // The included appbar is found as a plain View and converted to its binding here, before any
      // later lookup runs.
      CmAppbarViewerBinding binding_appbar = CmAppbarViewerBinding.bind(appbar);

      id = R.id.bottom_buttons;
      View bottomButtons = ViewBindings.findChildViewById(rootView, id);
      if (bottomButtons == null) {
        break missingId;
      }
      FooterViewMarkdownBinding binding_bottomButtons = FooterViewMarkdownBinding.bind(bottomButtons);

      id = R.id.btnCopy;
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

      id = R.id.loading_layout;
      View loadingLayout = ViewBindings.findChildViewById(rootView, id);
      if (loadingLayout == null) {
        break missingId;
      }
      // loading_layout is converted to its binding the same way as appbar and bottom_buttons.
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

      // Reached only when all sixteen lookups succeed. The cast requires the layout's root to be a
      // ConstraintLayout; any other root type ends in a ClassCastException instead of the
      // missing-view message.
      return new ActivityViewCsvBinding((ConstraintLayout) rootView, binding_appbar,
          binding_bottomButtons, btnCopy, btnDismissSelection, btnReadAloud, btnSelectPage,
          btnTranslate, btnWebSearch, binding_loadingLayout, officeContent, officeNote, screenMode,
          selectionSpeechStatus, selectionSpeechStatusIcon, selectionSpeechStatusText,
          selectionToolbar);
    }
    // Reached only through a break, so id names the first absent view. getResourceName turns the
    // int into its package:type/entry name for a readable message.
    String missingId = rootView.getResources().getResourceName(id);
    Assertions.fail("Missing required view with ID: ".concat(missingId));
    return null;
  }
}

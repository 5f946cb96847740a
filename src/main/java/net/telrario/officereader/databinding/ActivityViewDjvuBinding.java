/*
 * Gives typed references to the views of the activity_view_djvu layout. inflate produces the tree,
 * and bind resolves fourteen required ids in a fixed order, failing on the first that is absent.
 * It shares the appbar, footer, loading and selection-toolbar views with the CSV screen's binding,
 * but its content area is a NestedScrollWebView found under web_view. All references are final and
 * fixed in the constructor, so they always point into the tree that bind received.
 */
package net.telrario.officereader.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.material.card.MaterialCardView;

import net.telrario.common.views.NestedScrollWebView;
import net.telrario.common.views.ShapedImageView;
import net.telrario.officereader.R;

import unnamed.Assertions;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

/**
 * Implements l57 via getRoot. One instance belongs to one inflated tree, and a fresh inflation
 * needs a new binding.
 */
public final class ActivityViewDjvuBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout root;

  /**
   * The three binding-typed fields come from included layouts. bind locates their root views by
   * id, then converts each with that binding type's own bind.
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
  public final MaterialCardView selectionSpeechStatus;

  @NonNull
  public final AppCompatImageView selectionSpeechStatusIcon;

  @NonNull
  public final TextView selectionSpeechStatusText;

  @NonNull
  public final MaterialCardView selectionToolbar;

  /**
   * The only content view here. bind looks it up last, so any earlier missing id is reported
   * before a missing web_view.
   */
  @NonNull
  public final NestedScrollWebView webView;

  /**
   * Stores the fifteen arguments without checking them. bind is the path that guarantees each one
   * was found in the same tree.
   */
  public ActivityViewDjvuBinding(@NonNull ConstraintLayout root,
      @NonNull CmAppbarViewerBinding appbar, @NonNull FooterViewMarkdownBinding bottomButtons,
      @NonNull ShapedImageView btnCopy, @NonNull ShapedImageView btnDismissSelection,
      @NonNull ShapedImageView btnReadAloud, @NonNull ShapedImageView btnSelectPage,
      @NonNull ShapedImageView btnTranslate, @NonNull ShapedImageView btnWebSearch,
      @NonNull CmLoadingViewBinding loadingLayout, @NonNull MaterialCardView selectionSpeechStatus,
      @NonNull AppCompatImageView selectionSpeechStatusIcon,
      @NonNull TextView selectionSpeechStatusText, @NonNull MaterialCardView selectionToolbar,
      @NonNull NestedScrollWebView webView) {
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
    this.selectionSpeechStatus = selectionSpeechStatus;
    this.selectionSpeechStatusIcon = selectionSpeechStatusIcon;
    this.selectionSpeechStatusText = selectionSpeechStatusText;
    this.selectionToolbar = selectionToolbar;
    this.webView = webView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return root;
  }

  /**
   * Uses no parent, so the returned root is detached and has no parent-derived layout params until
   * the caller attaches it.
   */
  @NonNull
  public static ActivityViewDjvuBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityViewDjvuBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so the inflater can build layout params for the root. Attaching
    // happens below, which keeps the returned tree rooted at the layout rather than at the parent.
    View root = inflater.inflate(R.layout.activity_view_djvu, parent, false);
    // attachToParent true with a null parent fails at addView, so a parent must be supplied
    // whenever the flag is set.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityViewDjvuBinding bind(@NonNull View rootView) {
    // Look up each required child view; the first missing one breaks out to the error below.
    int id;
    // Each step writes its id before the lookup, so on a break the variable names the view that
    // was not found. For example, a layout without btnTranslate leaves id at R.id.btnTranslate,
    // and the remaining lookups never run.
    missingId: {
      id = R.id.appbar;
      View appbar = ViewBindings.findChildViewById(rootView, id);
      if (appbar == null) {
        break missingId;
      }
      // Included sections are fetched as plain View and wrapped here, so later lookups only run
      // once this conversion has returned.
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
      CmLoadingViewBinding binding_loadingLayout = CmLoadingViewBinding.bind(loadingLayout);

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

      id = R.id.web_view;
      NestedScrollWebView webView = ViewBindings.findChildViewById(rootView, id);
      if (webView == null) {
        break missingId;
      }

      // Runs only if all fourteen lookups succeed. The cast demands a ConstraintLayout root;
      // another root type throws ClassCastException instead of producing the missing-view message.
      return new ActivityViewDjvuBinding((ConstraintLayout) rootView, binding_appbar,
          binding_bottomButtons, btnCopy, btnDismissSelection, btnReadAloud, btnSelectPage,
          btnTranslate, btnWebSearch, binding_loadingLayout, selectionSpeechStatus,
          selectionSpeechStatusIcon, selectionSpeechStatusText, selectionToolbar, webView);
    }
    // Only a break reaches this point, so id is the first absent view and getResourceName gives
    // its package:type/entry name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    Assertions.fail("Missing required view with ID: ".concat(missingId));
    return null;
  }
}

/*
 * Binds the activity_view_markup layout to typed fields. These are an app bar, markup footer,
 * loading overlay and web view, plus a MaterialCardView named selectionToolbar and five
 * ShapedImageView buttons: copy, dismiss selection, select page, translate and web search. inflate
 * builds the tree and passes it to bind. bind resolves the eleven required children one after
 * another by ID, wraps the three included sub-layouts in their own bindings, and returns a binding
 * only when all of them are found. Every field is final and non-null, so callers can attach
 * listeners to the buttons without null checks.
 */
package net.telrario.officereader.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.material.card.MaterialCardView;

import net.telrario.common.views.NestedScrollWebView;
import net.telrario.common.views.ShapedImageView;
import net.telrario.officereader.R;

import unnamed.Assertions;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class ActivityViewMarkupBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final CmAppbarViewerBinding appbar;

  @NonNull
  public final FooterViewMarkupBinding bottomButtons;

  @NonNull
  public final ShapedImageView btnCopy;

  @NonNull
  public final ShapedImageView btnDismissSelection;

  @NonNull
  public final ShapedImageView btnSelectPage;

  @NonNull
  public final ShapedImageView btnTranslate;

  @NonNull
  public final ShapedImageView btnWebSearch;

  @NonNull
  public final CmLoadingViewBinding loadingLayout;

  @NonNull
  public final MaterialCardView selectionToolbar;

  @NonNull
  public final NestedScrollWebView webView;

  /**
   * Parameters follow the field order, and bind passes arguments in that same order. Adding a view
   * means changing the field, this signature, bind's lookup and the final constructor call
   * together.
   */
  public ActivityViewMarkupBinding(@NonNull ConstraintLayout rootView,
      @NonNull CmAppbarViewerBinding appbar, @NonNull FooterViewMarkupBinding bottomButtons,
      @NonNull ShapedImageView btnCopy, @NonNull ShapedImageView btnDismissSelection,
      @NonNull ShapedImageView btnSelectPage, @NonNull ShapedImageView btnTranslate,
      @NonNull ShapedImageView btnWebSearch, @NonNull CmLoadingViewBinding loadingLayout,
      @NonNull MaterialCardView selectionToolbar, @NonNull NestedScrollWebView webView) {
    this.rootView = rootView;
    this.appbar = appbar;
    this.bottomButtons = bottomButtons;
    this.btnCopy = btnCopy;
    this.btnDismissSelection = btnDismissSelection;
    this.btnSelectPage = btnSelectPage;
    this.btnTranslate = btnTranslate;
    this.btnWebSearch = btnWebSearch;
    this.loadingLayout = loadingLayout;
    this.selectionToolbar = selectionToolbar;
    this.webView = webView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityViewMarkupBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root stays unattached and has no parent layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityViewMarkupBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches the root, so parent only shapes the layout params. The manual
    // addView below needs a non-null parent whenever attachToParent is true.
    View root = inflater.inflate(R.layout.activity_view_markup, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityViewMarkupBinding bind(@NonNull View rootView) {
    int id;
    // On any null lookup, control leaves this labelled block with id still set to that view's ID.
    // Views after it are never searched, so exactly one missing view is reported per call.
    missingId: {
      id = R.id.appbar;
      View appbar = ViewBindings.findChildViewById(rootView, id);
      if (appbar == null) {
        break missingId;
      }
      // Sub-layout views are wrapped immediately after they are found, so a problem inside the app
      // bar include surfaces before later siblings are checked.
      CmAppbarViewerBinding binding_appbar = CmAppbarViewerBinding.bind(appbar);

      id = R.id.bottom_buttons;
      View bottomButtons = ViewBindings.findChildViewById(rootView, id);
      if (bottomButtons == null) {
        break missingId;
      }
      FooterViewMarkupBinding binding_bottomButtons = FooterViewMarkupBinding.bind(bottomButtons);

      // The five buttons are looked up in the same order as their fields. If btnCopy is missing,
      // btnTranslate and the rest are never checked in that call.
      id = R.id.btnCopy;
      // If the view with this ID is not a ShapedImageView, the cast throws ClassCastException
      // before the null check is reached.
      ShapedImageView btnCopy = (ShapedImageView) ViewBindings.findChildViewById(rootView, id);
      if (btnCopy == null) {
        break missingId;
      }

      id = R.id.btnDismissSelection;
      ShapedImageView btnDismissSelection = (ShapedImageView) ViewBindings.findChildViewById(rootView, id);
      if (btnDismissSelection == null) {
        break missingId;
      }

      id = R.id.btnSelectPage;
      ShapedImageView btnSelectPage = (ShapedImageView) ViewBindings.findChildViewById(rootView, id);
      if (btnSelectPage == null) {
        break missingId;
      }

      id = R.id.btnTranslate;
      ShapedImageView btnTranslate = (ShapedImageView) ViewBindings.findChildViewById(rootView, id);
      if (btnTranslate == null) {
        break missingId;
      }

      id = R.id.btnWebSearch;
      ShapedImageView btnWebSearch = (ShapedImageView) ViewBindings.findChildViewById(rootView, id);
      if (btnWebSearch == null) {
        break missingId;
      }

      id = R.id.loading_layout;
      View loadingLayout = ViewBindings.findChildViewById(rootView, id);
      if (loadingLayout == null) {
        break missingId;
      }
      CmLoadingViewBinding binding_loadingLayout = CmLoadingViewBinding.bind(loadingLayout);

      // selectionToolbar is typed as MaterialCardView, so the layout must declare that widget or a
      // subclass of it under this ID.
      id = R.id.selectionToolbar;
      MaterialCardView selectionToolbar = (MaterialCardView) ViewBindings.findChildViewById(rootView, id);
      if (selectionToolbar == null) {
        break missingId;
      }

      id = R.id.web_view;
      NestedScrollWebView webView = (NestedScrollWebView) ViewBindings.findChildViewById(rootView, id);
      if (webView == null) {
        break missingId;
      }

      // rootView is cast only after all children are found. A root that is not a ConstraintLayout
      // therefore fails here with ClassCastException, not with the missing-view message.
      return new ActivityViewMarkupBinding((ConstraintLayout) rootView, binding_appbar,
          binding_bottomButtons, btnCopy, btnDismissSelection, btnSelectPage, btnTranslate,
          btnWebSearch, binding_loadingLayout, selectionToolbar, webView);
    }
    // getResourceName turns the int still held in id back into its resource name. A missing
    // btnTranslate is reported by name rather than by number.
    Assertions.fail("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    return null;
  }
}

/*
 * Wraps the view tree of the activity_view_jtd layout in typed final fields: an app bar, a footer,
 * a loading overlay, a top LinearLayout and a scrolling web view. Callers either use inflate,
 * which builds the tree from the layout and hands it to bind, or call bind on a tree they already
 * hold. bind looks up each required child by ID and wraps the included sub-layouts in their own
 * binding classes. It builds the binding only after every lookup succeeds, so all fields are set
 * together and never change afterwards.
 */
package net.telrario.officereader.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import net.telrario.common.views.NestedScrollWebView;
import net.telrario.officereader.R;

import unnamed.Assertions;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class ActivityViewJtdBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final CmAppbarViewerBinding appbar;

  @NonNull
  public final FooterViewJtdBinding bottomButtons;

  @NonNull
  public final CmLoadingViewBinding loadingLayout;

  @NonNull
  public final LinearLayout topChrome;

  @NonNull
  public final NestedScrollWebView webView;

  /**
   * Only stores views that are already resolved and does no lookups, so bind must have found every
   * child before calling it.
   */
  public ActivityViewJtdBinding(@NonNull ConstraintLayout rootView,
      @NonNull CmAppbarViewerBinding appbar, @NonNull FooterViewJtdBinding bottomButtons,
      @NonNull CmLoadingViewBinding loadingLayout, @NonNull LinearLayout topChrome,
      @NonNull NestedScrollWebView webView) {
    this.rootView = rootView;
    this.appbar = appbar;
    this.bottomButtons = bottomButtons;
    this.loadingLayout = loadingLayout;
    this.topChrome = topChrome;
    this.webView = webView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityViewJtdBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes a null parent, so the root is inflated without parent layout params and is not
    // attached to anything.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityViewJtdBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is always told not to attach, and attaching is done by hand below. The parent
    // therefore only supplies layout params, and it must be non-null whenever attachToParent is
    // true, because addView is called on it.
    View root = inflater.inflate(R.layout.activity_view_jtd, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityViewJtdBinding bind(@NonNull View rootView) {
    int id;
    // Each step writes its ID into id before searching. A break out of this block therefore leaves
    // id naming the first missing view, and the failure message below reports that view.
    missingId: {
      id = R.id.appbar;
      View appbar = ViewBindings.findChildViewById(rootView, id);
      if (appbar == null) {
        break missingId;
      }
      CmAppbarViewerBinding binding_appbar = CmAppbarViewerBinding.bind(appbar);

      id = R.id.bottom_buttons;
      View bottomButtons = ViewBindings.findChildViewById(rootView, id);
      if (bottomButtons == null) {
        break missingId;
      }
      FooterViewJtdBinding binding_bottomButtons = FooterViewJtdBinding.bind(bottomButtons);

      id = R.id.loading_layout;
      View loadingLayout = ViewBindings.findChildViewById(rootView, id);
      if (loadingLayout == null) {
        break missingId;
      }
      CmLoadingViewBinding binding_loadingLayout = CmLoadingViewBinding.bind(loadingLayout);

      id = R.id.top_chrome;
      // If a view with this ID exists but is not a LinearLayout, the cast throws
      // ClassCastException rather than giving the missing-view message.
      LinearLayout topChrome = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (topChrome == null) {
        break missingId;
      }

      id = R.id.web_view;
      NestedScrollWebView webView = (NestedScrollWebView) ViewBindings.findChildViewById(rootView, id);
      if (webView == null) {
        break missingId;
      }

      // rootView is cast only here, after every child has been found, so it must be a
      // ConstraintLayout.
      return new ActivityViewJtdBinding((ConstraintLayout) rootView, binding_appbar,
          binding_bottomButtons, binding_loadingLayout, topChrome, webView);
    }
    Assertions.fail("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    return null;
  }
}

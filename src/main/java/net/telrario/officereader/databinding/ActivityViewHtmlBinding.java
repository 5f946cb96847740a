/*
 * Binds the activity_view_html layout: an appbar, a NestedScrollWebView, a loading overlay, a
 * markdown-style footer and a plain view used as a navigation bar background. inflate builds the
 * layout and passes its root to bind. bind looks up the five children in alphabetical ID order and
 * binds included layouts through their own classes, then calls a constructor whose parameter order
 * differs from both that lookup order and the field order.
 */
package net.telrario.officereader.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import net.telrario.common.views.NestedScrollWebView;
import net.telrario.officereader.R;

import unnamed.Assertions;

public final class ActivityViewHtmlBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final CmAppbarViewerBinding appbar;

  @NonNull
  public final FooterViewMarkdownBinding bottomButtons;

  /**
   * Held as a plain View, so bind checks only that something with this ID exists, whatever its
   * class.
   */
  @NonNull
  public final View htmlNavigationBarBackground;

  @NonNull
  public final CmLoadingViewBinding loadingLayout;

  @NonNull
  public final NestedScrollWebView webView;

  /**
   * Parameter order differs from field order: the first argument is the navigation bar background
   * and the second the root, so swapping them compiles yet stores the wrong views, since both are
   * View-compatible.
   */
  public ActivityViewHtmlBinding(@NonNull View htmlNavigationBarBackground,
      @NonNull ConstraintLayout rootView, @NonNull NestedScrollWebView webView,
      @NonNull CmAppbarViewerBinding appbar, @NonNull CmLoadingViewBinding loadingLayout,
      @NonNull FooterViewMarkdownBinding bottomButtons) {
    this.rootView = rootView;
    this.appbar = appbar;
    this.bottomButtons = bottomButtons;
    this.htmlNavigationBarBackground = htmlNavigationBarBackground;
    this.loadingLayout = loadingLayout;
    this.webView = webView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityViewHtmlBinding inflate(@NonNull LayoutInflater inflater) {
    // Builds the layout detached from any container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityViewHtmlBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so the layout's root is returned; parent only supplies layout
    // params.
    View root = inflater.inflate(R.layout.activity_view_html, parent, false);
    if (attachToParent) {
      // Needs a non-null parent whenever attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityViewHtmlBinding bind(@NonNull View rootView) {
    // Any missing child view breaks out to report its ID.
    int id;
    // The label lets any null lookup skip construction; id then holds the first missing ID, e.g.
    // R.id.html_navigation_bar_background when the footer exists but that view does not.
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
      // Bound immediately, so the footer's nested bind runs before the remaining lookups.
      FooterViewMarkdownBinding binding_bottomButtons = FooterViewMarkdownBinding.bind(bottomButtons);

      id = R.id.html_navigation_bar_background;
      View htmlNavigationBarBackground = ViewBindings.findChildViewById(rootView, id);
      if (htmlNavigationBarBackground == null) {
        break missingId;
      }

      id = R.id.loading_layout;
      View loadingLayout = ViewBindings.findChildViewById(rootView, id);
      if (loadingLayout == null) {
        break missingId;
      }
      CmLoadingViewBinding binding_loadingLayout = CmLoadingViewBinding.bind(loadingLayout);

      id = R.id.web_view;
      NestedScrollWebView webView = ViewBindings.findChildViewById(rootView, id);
      if (webView == null) {
        break missingId;
      }

      // Arguments follow the constructor's own order, not the order they were found; the root cast
      // requires a ConstraintLayout.
      return new ActivityViewHtmlBinding(htmlNavigationBarBackground, (ConstraintLayout) rootView,
          webView, binding_appbar, binding_loadingLayout, binding_bottomButtons);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // The missing view's resource name goes into the message; bind returns null only if fail
    // returns.
    Assertions.fail("Missing required view with ID: ".concat(missingId));
    return null;
  }
}

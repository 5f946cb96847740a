/*
 * Binds the activity_view_markdown layout to typed fields for its app bar, markdown footer,
 * loading overlay and scrolling web view. inflate creates the tree and delegates to bind. bind
 * resolves each required child by ID and returns a binding only once all four are present. The app
 * bar, footer and loading views are wrapped in their own binding classes, so callers reach their
 * inner views through those objects.
 */
package net.telrario.officereader.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import net.telrario.common.views.NestedScrollWebView;
import net.telrario.officereader.R;

import unnamed.Assertions;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class ActivityViewMarkdownBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final CmAppbarViewerBinding appbar;

  @NonNull
  public final FooterViewMarkdownBinding bottomButtons;

  @NonNull
  public final CmLoadingViewBinding loadingLayout;

  @NonNull
  public final NestedScrollWebView webView;

  public ActivityViewMarkdownBinding(@NonNull ConstraintLayout rootView,
      @NonNull CmAppbarViewerBinding appbar, @NonNull FooterViewMarkdownBinding bottomButtons,
      @NonNull CmLoadingViewBinding loadingLayout, @NonNull NestedScrollWebView webView) {
    this.rootView = rootView;
    this.appbar = appbar;
    this.bottomButtons = bottomButtons;
    this.loadingLayout = loadingLayout;
    this.webView = webView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityViewMarkdownBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root gets no parent layout params and stays detached until the caller
    // adds it, typically through setContentView.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityViewMarkdownBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is handled here rather than by the inflater, so parent only supplies layout
    // params; parent must be non-null when attachToParent is true.
    View root = inflater.inflate(R.layout.activity_view_markdown, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityViewMarkdownBinding bind(@NonNull View rootView) {
    int id;
    // Lookups stop at the first null. If both bottom_buttons and web_view are absent, id still
    // holds bottom_buttons when the block is left, so only that one is reported.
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
      // The footer view is handed to its own binder, so the footer layout's required children are
      // checked there as well.
      FooterViewMarkdownBinding binding_bottomButtons = FooterViewMarkdownBinding.bind(bottomButtons);

      id = R.id.loading_layout;
      View loadingLayout = ViewBindings.findChildViewById(rootView, id);
      if (loadingLayout == null) {
        break missingId;
      }
      CmLoadingViewBinding binding_loadingLayout = CmLoadingViewBinding.bind(loadingLayout);

      id = R.id.web_view;
      // A view with this ID that is not a NestedScrollWebView fails the cast with
      // ClassCastException instead of the missing-view message.
      NestedScrollWebView webView = (NestedScrollWebView) ViewBindings.findChildViewById(rootView, id);
      if (webView == null) {
        break missingId;
      }

      return new ActivityViewMarkdownBinding((ConstraintLayout) rootView, binding_appbar,
          binding_bottomButtons, binding_loadingLayout, webView);
    }
    Assertions.fail("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    return null;
  }
}

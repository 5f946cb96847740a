/*
 * Binds the activity_view_mathml layout to typed fields for an app bar, a footer, a loading
 * overlay and a NestedScrollMathmlWebView. inflate builds the tree and delegates to bind. bind
 * resolves the four required children by ID in a fixed order and builds the binding only when all
 * are present. The footer here uses the markdown footer binding.
 */
package net.telrario.officereader.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import net.telrario.common.views.NestedScrollMathmlWebView;
import net.telrario.officereader.R;

import unnamed.Assertions;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class ActivityViewMathmlBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final CmAppbarViewerBinding appbar;

  /**
   * Typed as the markdown footer binding, so the bottom_buttons view in this layout must satisfy
   * FooterViewMarkdownBinding.bind.
   */
  @NonNull
  public final FooterViewMarkdownBinding bottomButtons;

  @NonNull
  public final CmLoadingViewBinding loadingLayout;

  @NonNull
  public final NestedScrollMathmlWebView webView;

  public ActivityViewMathmlBinding(@NonNull ConstraintLayout rootView,
      @NonNull CmAppbarViewerBinding appbar, @NonNull FooterViewMarkdownBinding bottomButtons,
      @NonNull CmLoadingViewBinding loadingLayout,
      @NonNull NestedScrollMathmlWebView webView) {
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
  public static ActivityViewMathmlBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root gets no parent layout params and is not attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityViewMathmlBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is done by hand, so the inflater only uses parent for layout params; parent must
    // be non-null if attachToParent is true.
    View root = inflater.inflate(R.layout.activity_view_mathml, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityViewMathmlBinding bind(@NonNull View rootView) {
    int id;
    // id is updated before every lookup. Leaving the block early means id names the view that was
    // missing, which the message after the block reports.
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
      FooterViewMarkdownBinding binding_bottomButtons = FooterViewMarkdownBinding.bind(bottomButtons);

      id = R.id.loading_layout;
      View loadingLayout = ViewBindings.findChildViewById(rootView, id);
      if (loadingLayout == null) {
        break missingId;
      }
      CmLoadingViewBinding binding_loadingLayout = CmLoadingViewBinding.bind(loadingLayout);

      id = R.id.web_view;
      // The web view must be a NestedScrollMathmlWebView, not the plain NestedScrollWebView used
      // by the other viewers, or the cast throws.
      NestedScrollMathmlWebView webView = (NestedScrollMathmlWebView) ViewBindings.findChildViewById(rootView, id);
      if (webView == null) {
        break missingId;
      }

      // The root is cast to ConstraintLayout only at this point, after all four children have been
      // resolved.
      return new ActivityViewMathmlBinding((ConstraintLayout) rootView, binding_appbar,
          binding_bottomButtons, binding_loadingLayout, webView);
    }
    Assertions.fail("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    return null;
  }
}

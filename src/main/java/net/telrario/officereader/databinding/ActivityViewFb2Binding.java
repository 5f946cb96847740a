/*
 * Binds the activity_view_fb2 layout, which holds an appbar, a NestedScrollWebView, a loading
 * overlay and a markdown-style footer. inflate creates the view tree and forwards its root to
 * bind, which finds the four children by ID in order, binds the three included layouts through
 * their own classes, and builds the object only when all are present.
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

public final class ActivityViewFb2Binding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final CmAppbarViewerBinding appbar;

  /**
   * Shares FooterViewMarkdownBinding with the EML, HTML and notebook screens.
   */
  @NonNull
  public final FooterViewMarkdownBinding bottomButtons;

  @NonNull
  public final CmLoadingViewBinding loadingLayout;

  @NonNull
  public final NestedScrollWebView webView;

  /**
   * Plain assignment; bind passes arguments in this order and no check happens here.
   */
  public ActivityViewFb2Binding(@NonNull ConstraintLayout rootView,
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
  public static ActivityViewFb2Binding inflate(@NonNull LayoutInflater inflater) {
    // Without a parent the root is neither attached nor given container layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityViewFb2Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false keeps the layout's own root as the return value; attaching, if requested, is
    // done by addView below and needs a non-null parent.
    View root = inflater.inflate(R.layout.activity_view_fb2, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityViewFb2Binding bind(@NonNull View rootView) {
    // Any missing child view breaks out to report its ID.
    int id;
    // On any null lookup control leaves the block with id naming that view; e.g. a layout missing
    // loading_layout passes the appbar and bottom_buttons checks and reports loading_layout.
    missingId: {
      id = R.id.appbar;
      View appbar = ViewBindings.findChildViewById(rootView, id);
      if (appbar == null) {
        break missingId;
      }
      // The nested binding is built as soon as its view is found, before bottom_buttons is
      // searched.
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
      // A child with this ID but of another class throws ClassCastException on assignment instead
      // of taking the missing-view path.
      NestedScrollWebView webView = ViewBindings.findChildViewById(rootView, id);
      if (webView == null) {
        break missingId;
      }

      // Requires a ConstraintLayout root; any other type fails on this cast.
      return new ActivityViewFb2Binding((ConstraintLayout) rootView, binding_appbar,
          binding_bottomButtons, binding_loadingLayout, webView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // The message carries the resource name, not the raw number; if fail returns, bind returns
    // null.
    Assertions.fail("Missing required view with ID: ".concat(missingId));
    return null;
  }
}

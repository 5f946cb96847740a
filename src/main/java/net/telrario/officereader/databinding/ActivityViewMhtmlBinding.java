/*
 * Binds the activity_view_mhtml layout to typed fields for its app bar, footer, loading overlay
 * and scrolling web view. inflate builds the tree from the layout and passes it to bind. bind
 * looks up each required child by ID and returns the binding only after all four are found. It
 * reuses the markdown footer binding for bottom_buttons, so this layout's footer must meet that
 * binder's requirements.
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

public final class ActivityViewMhtmlBinding implements ViewBinding {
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

  public ActivityViewMhtmlBinding(@NonNull ConstraintLayout rootView,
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
  public static ActivityViewMhtmlBinding inflate(@NonNull LayoutInflater inflater) {
    // The no-parent overload leaves the root detached and without parent layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityViewMhtmlBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches the root here. parent only supplies layout params, and the
    // manual addView below requires a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.activity_view_mhtml, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityViewMhtmlBinding bind(@NonNull View rootView) {
    int id;
    // The search stops at the first null. If loading_layout and web_view are both absent, id holds
    // loading_layout at the break, and only that view is reported.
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
      // The footer is checked by the markdown footer binder, so missing views inside it are
      // reported from that call rather than from this method.
      FooterViewMarkdownBinding binding_bottomButtons = FooterViewMarkdownBinding.bind(bottomButtons);

      id = R.id.loading_layout;
      View loadingLayout = ViewBindings.findChildViewById(rootView, id);
      if (loadingLayout == null) {
        break missingId;
      }
      CmLoadingViewBinding binding_loadingLayout = CmLoadingViewBinding.bind(loadingLayout);

      id = R.id.web_view;
      // A view with this ID of any other type fails the cast with ClassCastException before the
      // null check.
      NestedScrollWebView webView = (NestedScrollWebView) ViewBindings.findChildViewById(rootView, id);
      if (webView == null) {
        break missingId;
      }

      return new ActivityViewMhtmlBinding((ConstraintLayout) rootView, binding_appbar,
          binding_bottomButtons, binding_loadingLayout, webView);
    }
    // getResourceName maps the int left in id back to its resource name for the failure message.
    Assertions.fail("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    return null;
  }
}

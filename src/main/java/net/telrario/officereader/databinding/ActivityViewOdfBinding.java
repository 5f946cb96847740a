/*
 * Binds the activity_view_odf layout to typed fields for an app bar, a footer, a loading overlay,
 * a plain View named odpLoadingCover and a scrolling web view. inflate builds the tree and passes
 * it to bind. bind resolves the five required children by ID and returns a binding only when all
 * are present. The constructor's parameter order differs from the field order, and bind's final
 * call follows the constructor.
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

public final class ActivityViewOdfBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final CmAppbarViewerBinding appbar;

  @NonNull
  public final FooterViewMarkdownBinding bottomButtons;

  @NonNull
  public final CmLoadingViewBinding loadingLayout;

  /**
   * Held as a plain View, so no cast is applied and any widget type under odp_loading_cover is
   * accepted.
   */
  @NonNull
  public final View odpLoadingCover;

  @NonNull
  public final NestedScrollWebView webView;

  /**
   * The parameter order is cover, root, web view, app bar, loading, footer, which is not the field
   * order. Any new caller must follow this signature, as bind's final call does.
   */
  public ActivityViewOdfBinding(@NonNull View odpLoadingCover,
      @NonNull ConstraintLayout rootView, @NonNull NestedScrollWebView webView,
      @NonNull CmAppbarViewerBinding appbar, @NonNull CmLoadingViewBinding loadingLayout,
      @NonNull FooterViewMarkdownBinding bottomButtons) {
    this.rootView = rootView;
    this.appbar = appbar;
    this.bottomButtons = bottomButtons;
    this.loadingLayout = loadingLayout;
    this.odpLoadingCover = odpLoadingCover;
    this.webView = webView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityViewOdfBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root has no parent layout params and is left unattached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityViewOdfBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches the root. parent only supplies layout params, and it must be
    // non-null when attachToParent is true.
    View root = inflater.inflate(R.layout.activity_view_odf, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityViewOdfBinding bind(@NonNull View rootView) {
    int id;
    // id is reassigned before each lookup. Breaking out on the first null leaves id naming that
    // missing view for the message below.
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
      // Reuses the markdown footer binding, so bottom_buttons here must satisfy
      // FooterViewMarkdownBinding.bind.
      FooterViewMarkdownBinding binding_bottomButtons = FooterViewMarkdownBinding.bind(bottomButtons);

      id = R.id.loading_layout;
      View loadingLayout = ViewBindings.findChildViewById(rootView, id);
      if (loadingLayout == null) {
        break missingId;
      }
      CmLoadingViewBinding binding_loadingLayout = CmLoadingViewBinding.bind(loadingLayout);

      id = R.id.odp_loading_cover;
      View odpLoadingCover = ViewBindings.findChildViewById(rootView, id);
      if (odpLoadingCover == null) {
        break missingId;
      }

      id = R.id.web_view;
      // A view with this ID that is not a NestedScrollWebView fails the cast with
      // ClassCastException instead of the missing-view message.
      NestedScrollWebView webView = (NestedScrollWebView) ViewBindings.findChildViewById(rootView, id);
      if (webView == null) {
        break missingId;
      }

      // The arguments match the constructor's own order rather than the lookup order, and rootView
      // is cast to ConstraintLayout only here.
      return new ActivityViewOdfBinding(odpLoadingCover, (ConstraintLayout) rootView, webView,
          binding_appbar, binding_loadingLayout, binding_bottomButtons);
    }
    Assertions.fail("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    return null;
  }
}

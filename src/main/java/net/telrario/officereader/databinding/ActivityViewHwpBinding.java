/*
 * Binds the activity_view_hwp layout: an appbar, a HighlightJsView held under the name webView, a
 * loading overlay, a PDF-style footer and a plain view used as a navigation bar background.
 * inflate builds the layout and hands its root to bind. bind resolves the five children by ID in
 * order, binds the three included layouts through their own classes, and constructs the object
 * only when all are present.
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

import com.talmelia.highlightjs.HighlightJsView;

import net.telrario.officereader.R;

import unnamed.Assertions;

public final class ActivityViewHwpBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final CmAppbarViewerBinding appbar;

  /**
   * Bound with FooterViewPdfBinding, not the markdown footer used by the other web-view screens
   * here.
   */
  @NonNull
  public final FooterViewPdfBinding bottomButtons;

  /**
   * Plain View, so only its presence under this ID is checked.
   */
  @NonNull
  public final View hwpNavigationBarBackground;

  @NonNull
  public final CmLoadingViewBinding loadingLayout;

  /**
   * Typed as HighlightJsView despite the field name; the view under R.id.web_view must be that
   * class or the assignment in bind throws ClassCastException.
   */
  @NonNull
  public final HighlightJsView webView;

  /**
   * Parameters and fields share one order, which bind follows when constructing.
   */
  public ActivityViewHwpBinding(@NonNull ConstraintLayout rootView,
      @NonNull CmAppbarViewerBinding appbar, @NonNull FooterViewPdfBinding bottomButtons,
      @NonNull View hwpNavigationBarBackground, @NonNull CmLoadingViewBinding loadingLayout,
      @NonNull HighlightJsView webView) {
    this.rootView = rootView;
    this.appbar = appbar;
    this.bottomButtons = bottomButtons;
    this.hwpNavigationBarBackground = hwpNavigationBarBackground;
    this.loadingLayout = loadingLayout;
    this.webView = webView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityViewHwpBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a container, leaving attaching to the caller.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityViewHwpBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Returns the layout's own root because attachToRoot is false; parent only affects layout
    // params.
    View root = inflater.inflate(R.layout.activity_view_hwp, parent, false);
    if (attachToParent) {
      // attachToParent true requires a non-null parent.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityViewHwpBinding bind(@NonNull View rootView) {
    // Any missing child view breaks out to report its ID.
    int id;
    // id is set before each lookup so a break reports the first absent view; e.g. with
    // loading_layout missing, appbar, bottom_buttons and hwp_navigation_bar_background pass and
    // loading_layout is named.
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
      // The footer's nested bind runs right after its view is found, ahead of the later lookups.
      FooterViewPdfBinding binding_bottomButtons = FooterViewPdfBinding.bind(bottomButtons);

      id = R.id.hwp_navigation_bar_background;
      View hwpNavigationBarBackground = ViewBindings.findChildViewById(rootView, id);
      if (hwpNavigationBarBackground == null) {
        break missingId;
      }

      id = R.id.loading_layout;
      View loadingLayout = ViewBindings.findChildViewById(rootView, id);
      if (loadingLayout == null) {
        break missingId;
      }
      CmLoadingViewBinding binding_loadingLayout = CmLoadingViewBinding.bind(loadingLayout);

      id = R.id.web_view;
      HighlightJsView webView = ViewBindings.findChildViewById(rootView, id);
      if (webView == null) {
        break missingId;
      }

      // The cast assumes a ConstraintLayout root.
      return new ActivityViewHwpBinding((ConstraintLayout) rootView, binding_appbar,
          binding_bottomButtons, hwpNavigationBarBackground, binding_loadingLayout, webView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // Reports the resource name of the missing ID; the following null is returned only if fail
    // returns normally.
    Assertions.fail("Missing required view with ID: ".concat(missingId));
    return null;
  }
}

/*
 * Binds the activity_view_mobi layout to typed fields for a paged reader. These are an app bar, a
 * mobi footer, a loading overlay, a LinearProgressIndicator, a LinearLayout named
 * mobiReaderControls and a ViewPager2. Unlike the web-view viewers, content is shown through the
 * ViewPager2. inflate creates the tree and delegates to bind. bind resolves the six required
 * children by ID in field order and builds the binding only when every one is present, so no field
 * is ever null.
 */
package net.telrario.officereader.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.progressindicator.LinearProgressIndicator;

import net.telrario.officereader.R;

import unnamed.Assertions;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class ActivityViewMobiBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final CmAppbarViewerBinding appbar;

  @NonNull
  public final FooterViewMobiBinding bottomButtons;

  @NonNull
  public final CmLoadingViewBinding loadingLayout;

  @NonNull
  public final LinearProgressIndicator mobiProgressBar;

  @NonNull
  public final LinearLayout mobiReaderControls;

  @NonNull
  public final ViewPager2 viewPager;

  /**
   * Stores views already resolved by bind, taking them in field order; bind's final call passes
   * them in this same order.
   */
  public ActivityViewMobiBinding(@NonNull ConstraintLayout rootView,
      @NonNull CmAppbarViewerBinding appbar, @NonNull FooterViewMobiBinding bottomButtons,
      @NonNull CmLoadingViewBinding loadingLayout,
      @NonNull LinearProgressIndicator mobiProgressBar,
      @NonNull LinearLayout mobiReaderControls, @NonNull ViewPager2 viewPager) {
    this.rootView = rootView;
    this.appbar = appbar;
    this.bottomButtons = bottomButtons;
    this.loadingLayout = loadingLayout;
    this.mobiProgressBar = mobiProgressBar;
    this.mobiReaderControls = mobiReaderControls;
    this.viewPager = viewPager;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityViewMobiBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root stays detached and gets no parent layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityViewMobiBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is done by hand after inflating, so parent is used only for layout params and must
    // be non-null when attachToParent is true.
    View root = inflater.inflate(R.layout.activity_view_mobi, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityViewMobiBinding bind(@NonNull View rootView) {
    int id;
    // Every lookup first stores its ID in id. On the first null the block is left, and the message
    // names that view; later views are not searched.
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
      // The footer uses its own mobi-specific binder, so the footer layout's children are
      // validated inside that call.
      FooterViewMobiBinding binding_bottomButtons = FooterViewMobiBinding.bind(bottomButtons);

      id = R.id.loading_layout;
      View loadingLayout = ViewBindings.findChildViewById(rootView, id);
      if (loadingLayout == null) {
        break missingId;
      }
      CmLoadingViewBinding binding_loadingLayout = CmLoadingViewBinding.bind(loadingLayout);

      id = R.id.mobi_progress_bar;
      // The progress indicator must be a LinearProgressIndicator, or this cast throws
      // ClassCastException instead of reporting a missing view.
      LinearProgressIndicator mobiProgressBar = (LinearProgressIndicator) ViewBindings.findChildViewById(rootView, id);
      if (mobiProgressBar == null) {
        break missingId;
      }

      id = R.id.mobi_reader_controls;
      LinearLayout mobiReaderControls = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (mobiReaderControls == null) {
        break missingId;
      }

      id = R.id.view_pager;
      // ViewPager2 is cast the same way, so the layout must declare a ViewPager2 or a subclass
      // under view_pager.
      ViewPager2 viewPager = (ViewPager2) ViewBindings.findChildViewById(rootView, id);
      if (viewPager == null) {
        break missingId;
      }

      // rootView is cast to ConstraintLayout only after all six children are resolved.
      return new ActivityViewMobiBinding((ConstraintLayout) rootView, binding_appbar,
          binding_bottomButtons, binding_loadingLayout, mobiProgressBar, mobiReaderControls,
          viewPager);
    }
    // getResourceName converts the int in id back into its resource name. A missing view_pager is
    // reported by name, not by number.
    Assertions.fail("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    return null;
  }
}

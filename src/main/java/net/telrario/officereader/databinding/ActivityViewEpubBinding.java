/*
 * Binds the activity_view_epub layout: an appbar, a linear progress indicator, a row of reader
 * controls, a ViewPager2, a loading overlay and an EPUB-specific footer. inflate builds the layout
 * and passes its root to bind. bind resolves the six children by ID in order, wrapping the three
 * included layouts in their own binding classes, and reports the first missing ID instead of
 * returning a partly filled object.
 */
package net.telrario.officereader.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.progressindicator.LinearProgressIndicator;

import net.telrario.officereader.R;

import unnamed.Assertions;

public final class ActivityViewEpubBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final CmAppbarViewerBinding appbar;

  /**
   * Footer bound with FooterViewEpubBinding, unlike the web-view screens in this package that
   * share the markdown footer.
   */
  @NonNull
  public final FooterViewEpubBinding bottomButtons;

  @NonNull
  public final LinearProgressIndicator epubProgressBar;

  /**
   * Looked up from rootView like the others, so bind does not depend on how the progress bar or
   * other children are nested around it.
   */
  @NonNull
  public final LinearLayout epubReaderControls;

  @NonNull
  public final CmLoadingViewBinding loadingLayout;

  /**
   * bind only locates this pager; nothing here sets an adapter or page.
   */
  @NonNull
  public final ViewPager2 viewPager;

  /**
   * Parameters follow field order, and bind supplies its lookups in that same order.
   */
  public ActivityViewEpubBinding(@NonNull ConstraintLayout rootView,
      @NonNull CmAppbarViewerBinding appbar, @NonNull FooterViewEpubBinding bottomButtons,
      @NonNull LinearProgressIndicator epubProgressBar,
      @NonNull LinearLayout epubReaderControls, @NonNull CmLoadingViewBinding loadingLayout,
      @NonNull ViewPager2 viewPager) {
    this.rootView = rootView;
    this.appbar = appbar;
    this.bottomButtons = bottomButtons;
    this.epubProgressBar = epubProgressBar;
    this.epubReaderControls = epubReaderControls;
    this.loadingLayout = loadingLayout;
    this.viewPager = viewPager;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityViewEpubBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityViewEpubBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The root is inflated unattached so the layout's own root comes back; parent, if given, only
    // shapes its layout params.
    View root = inflater.inflate(R.layout.activity_view_epub, parent, false);
    if (attachToParent) {
      // A non-null parent is required when attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityViewEpubBinding bind(@NonNull View rootView) {
    // Any missing child view breaks out to report its ID.
    int id;
    // id is reassigned before every lookup so that, on a break, it names the first child not
    // found; for a layout lacking only view_pager, the first five checks pass and view_pager is
    // reported.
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
      // The footer's own bind runs before epub_progress_bar is looked up, so it happens ahead of
      // every later check here.
      FooterViewEpubBinding binding_bottomButtons = FooterViewEpubBinding.bind(bottomButtons);

      id = R.id.epub_progress_bar;
      LinearProgressIndicator epubProgressBar = ViewBindings.findChildViewById(rootView, id);
      if (epubProgressBar == null) {
        break missingId;
      }

      id = R.id.epub_reader_controls;
      LinearLayout epubReaderControls = ViewBindings.findChildViewById(rootView, id);
      if (epubReaderControls == null) {
        break missingId;
      }

      id = R.id.loading_layout;
      View loadingLayout = ViewBindings.findChildViewById(rootView, id);
      if (loadingLayout == null) {
        break missingId;
      }
      CmLoadingViewBinding binding_loadingLayout = CmLoadingViewBinding.bind(loadingLayout);

      id = R.id.view_pager;
      ViewPager2 viewPager = ViewBindings.findChildViewById(rootView, id);
      if (viewPager == null) {
        break missingId;
      }

      // The cast requires the layout's top element to be a ConstraintLayout, otherwise
      // ClassCastException is thrown.
      return new ActivityViewEpubBinding((ConstraintLayout) rootView, binding_appbar,
          binding_bottomButtons, epubProgressBar, epubReaderControls, binding_loadingLayout,
          viewPager);
    }
    // Converts the numeric ID to its resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    Assertions.fail("Missing required view with ID: ".concat(missingId));
    // Only reached if Assertions.fail returns normally, giving the caller null.
    return null;
  }
}

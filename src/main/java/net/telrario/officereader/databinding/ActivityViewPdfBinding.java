/*
 * Binds the views of the activity_view_pdf layout, including a PDFView from the barteksc pdfviewer
 * library, to typed fields. inflate builds the tree from that layout and passes its root to bind.
 * bind finds each required child by id in field order, wraps the app bar, footer and loading views
 * in nested bindings, and constructs the object only after every view was found. The first id that
 * is not found has its resource name passed to Assertions.fail. The footer here is a
 * FooterViewPdfBinding.
 */
package net.telrario.officereader.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.github.barteksc.pdfviewer.PDFView;
import com.google.android.material.card.MaterialCardView;

import net.telrario.common.views.ShapedImageView;
import net.telrario.officereader.R;

import unnamed.Assertions;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class ActivityViewPdfBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout root;

  @NonNull
  public final CmAppbarViewerBinding appbar;

  @NonNull
  public final FooterViewPdfBinding bottomButtons;

  /**
   * Six ShapedImageView buttons follow. This layout has no btnReadCell, unlike
   * activity_view_office.
   */
  @NonNull
  public final ShapedImageView btnCopy;

  @NonNull
  public final ShapedImageView btnDismissSelection;

  @NonNull
  public final ShapedImageView btnReadAloud;

  @NonNull
  public final ShapedImageView btnSelectPage;

  @NonNull
  public final ShapedImageView btnTranslate;

  @NonNull
  public final ShapedImageView btnWebSearch;

  @NonNull
  public final CmLoadingViewBinding loadingLayout;

  /**
   * Typed as plain View, because bind assigns the lookup result to a View. Any view class under
   * pdf_navigation_bar_background is therefore accepted.
   */
  @NonNull
  public final View pdfNavigationBarBackground;

  @NonNull
  public final TextView pdfPageIndicator;

  /**
   * The PDFView found under R.id.pdf_view. bind's assignment casts to PDFView, so the layout must
   * hold that class or a subclass there.
   */
  @NonNull
  public final PDFView pdfView;

  /**
   * selectionSpeechStatus and selectionToolbar are MaterialCardView instances. The status icon and
   * text are separate fields, each looked up by its own id rather than through the card.
   */
  @NonNull
  public final MaterialCardView selectionSpeechStatus;

  @NonNull
  public final AppCompatImageView selectionSpeechStatusIcon;

  @NonNull
  public final TextView selectionSpeechStatusText;

  @NonNull
  public final MaterialCardView selectionToolbar;

  public ActivityViewPdfBinding(@NonNull ConstraintLayout root,
      @NonNull CmAppbarViewerBinding appbar, @NonNull FooterViewPdfBinding bottomButtons,
      @NonNull ShapedImageView btnCopy, @NonNull ShapedImageView btnDismissSelection,
      @NonNull ShapedImageView btnReadAloud, @NonNull ShapedImageView btnSelectPage,
      @NonNull ShapedImageView btnTranslate, @NonNull ShapedImageView btnWebSearch,
      @NonNull CmLoadingViewBinding loadingLayout,
      @NonNull View pdfNavigationBarBackground, @NonNull TextView pdfPageIndicator,
      @NonNull PDFView pdfView, @NonNull MaterialCardView selectionSpeechStatus,
      @NonNull AppCompatImageView selectionSpeechStatusIcon,
      @NonNull TextView selectionSpeechStatusText,
      @NonNull MaterialCardView selectionToolbar) {
    this.root = root;
    this.appbar = appbar;
    this.bottomButtons = bottomButtons;
    this.btnCopy = btnCopy;
    this.btnDismissSelection = btnDismissSelection;
    this.btnReadAloud = btnReadAloud;
    this.btnSelectPage = btnSelectPage;
    this.btnTranslate = btnTranslate;
    this.btnWebSearch = btnWebSearch;
    this.loadingLayout = loadingLayout;
    this.pdfNavigationBarBackground = pdfNavigationBarBackground;
    this.pdfPageIndicator = pdfPageIndicator;
    this.pdfView = pdfView;
    this.selectionSpeechStatus = selectionSpeechStatus;
    this.selectionSpeechStatusIcon = selectionSpeechStatusIcon;
    this.selectionSpeechStatusText = selectionSpeechStatusText;
    this.selectionToolbar = selectionToolbar;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    // Returns the root view given to bind, narrowed from the ViewBinding interface type to
    // ConstraintLayout.
    return root;
  }

  @NonNull
  public static ActivityViewPdfBinding inflate(@NonNull LayoutInflater inflater) {
    // Shortcut with no parent and no attaching, so the root gets no layout params from a
    // container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityViewPdfBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attachToRoot false lets the inflater build the root's layout params from
    // it without adding the root. The addView below attaches only on request and requires a
    // non-null parent.
    View root = inflater.inflate(R.layout.activity_view_pdf, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityViewPdfBinding bind(@NonNull View rootView) {
    int id;
    // Each step writes id before searching, so breaking out leaves id on the first view that could
    // not be found; views after it are not searched.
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
      // FooterViewPdfBinding.bind runs before btnCopy and the later ids are searched, so whatever
      // it reports comes first.
      FooterViewPdfBinding binding_bottomButtons = FooterViewPdfBinding.bind(bottomButtons);

      id = R.id.btnCopy;
      ShapedImageView btnCopy = ViewBindings.findChildViewById(rootView, id);
      if (btnCopy == null) {
        break missingId;
      }

      id = R.id.btnDismissSelection;
      ShapedImageView btnDismissSelection = ViewBindings.findChildViewById(rootView, id);
      if (btnDismissSelection == null) {
        break missingId;
      }

      id = R.id.btnReadAloud;
      ShapedImageView btnReadAloud = ViewBindings.findChildViewById(rootView, id);
      if (btnReadAloud == null) {
        break missingId;
      }

      id = R.id.btnSelectPage;
      ShapedImageView btnSelectPage = ViewBindings.findChildViewById(rootView, id);
      if (btnSelectPage == null) {
        break missingId;
      }

      id = R.id.btnTranslate;
      ShapedImageView btnTranslate = ViewBindings.findChildViewById(rootView, id);
      if (btnTranslate == null) {
        break missingId;
      }

      id = R.id.btnWebSearch;
      ShapedImageView btnWebSearch = ViewBindings.findChildViewById(rootView, id);
      if (btnWebSearch == null) {
        break missingId;
      }

      id = R.id.loading_layout;
      View loadingLayout = ViewBindings.findChildViewById(rootView, id);
      if (loadingLayout == null) {
        break missingId;
      }
      CmLoadingViewBinding binding_loadingLayout = CmLoadingViewBinding.bind(loadingLayout);

      id = R.id.pdf_navigation_bar_background;
      View pdfNavigationBarBackground = ViewBindings.findChildViewById(rootView, id);
      if (pdfNavigationBarBackground == null) {
        break missingId;
      }

      id = R.id.pdf_page_indicator;
      TextView pdfPageIndicator = ViewBindings.findChildViewById(rootView, id);
      if (pdfPageIndicator == null) {
        break missingId;
      }

      id = R.id.pdf_view;
      PDFView pdfView = ViewBindings.findChildViewById(rootView, id);
      if (pdfView == null) {
        break missingId;
      }

      id = R.id.selectionSpeechStatus;
      MaterialCardView selectionSpeechStatus = ViewBindings.findChildViewById(rootView, id);
      if (selectionSpeechStatus == null) {
        break missingId;
      }

      id = R.id.selectionSpeechStatusIcon;
      AppCompatImageView selectionSpeechStatusIcon = ViewBindings.findChildViewById(rootView, id);
      if (selectionSpeechStatusIcon == null) {
        break missingId;
      }

      id = R.id.selectionSpeechStatusText;
      TextView selectionSpeechStatusText = ViewBindings.findChildViewById(rootView, id);
      if (selectionSpeechStatusText == null) {
        break missingId;
      }

      id = R.id.selectionToolbar;
      MaterialCardView selectionToolbar = ViewBindings.findChildViewById(rootView, id);
      if (selectionToolbar == null) {
        break missingId;
      }

      // Reached only when no lookup broke out. The cast requires the layout root to be a
      // ConstraintLayout and throws ClassCastException otherwise.
      return new ActivityViewPdfBinding((ConstraintLayout) rootView, binding_appbar,
          binding_bottomButtons, btnCopy, btnDismissSelection, btnReadAloud, btnSelectPage,
          btnTranslate, btnWebSearch, binding_loadingLayout, pdfNavigationBarBackground,
          pdfPageIndicator, pdfView, selectionSpeechStatus, selectionSpeechStatusIcon,
          selectionSpeechStatusText, selectionToolbar);
    }
    // Example: every view through pdf_page_indicator is found but pdf_view is missing. id equals
    // R.id.pdf_view, and the message ends in its package:id/pdf_view resource name.
    String missingId = rootView.getResources().getResourceName(id);
    Assertions.fail("Missing required view with ID: ".concat(missingId));
    return null;
  }
}

/*
 * Binds the PDF reader footer layout to typed fields for its convert, more, pages, share and
 * view-menu buttons. Both inflate overloads build the tree from R.layout.footer_view_pdf and
 * delegate to bind. bind resolves the five buttons by id and fails on the first one absent. The
 * root ReaderFooterLayout is stored as both rootView and buttonsContainer.
 */
package net.telrario.officereader.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import net.telrario.common.views.ReaderFooterLayout;
import net.telrario.officereader.R;

import unnamed.Assertions;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class FooterViewPdfBinding implements ViewBinding {
  public final ReaderFooterLayout rootView;

  /**
   * The same view as rootView, assigned from the root cast rather than from a child lookup.
   */
  public final ReaderFooterLayout buttonsContainer;

  public final LinearLayout convertButton;

  public final LinearLayout moreButton;

  public final LinearLayout pagesButton;

  public final LinearLayout shareButton;

  public final LinearLayout viewMenuButton;

  /**
   * Buttons come first, then root and container, which does not match the field order.
   */
  public FooterViewPdfBinding(LinearLayout convertButton, LinearLayout moreButton,
      LinearLayout pagesButton, LinearLayout shareButton, LinearLayout viewMenuButton,
      ReaderFooterLayout rootView, ReaderFooterLayout buttonsContainer) {
    this.rootView = rootView;
    this.buttonsContainer = buttonsContainer;
    this.convertButton = convertButton;
    this.moreButton = moreButton;
    this.pagesButton = pagesButton;
    this.shareButton = shareButton;
    this.viewMenuButton = viewMenuButton;
  }

  @Override
  public ReaderFooterLayout getRoot() {
    return rootView;
  }

  public static FooterViewPdfBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static FooterViewPdfBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // The parent is used for layout parameters only. The addView below attaches the view and
    // throws on a null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.footer_view_pdf, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static FooterViewPdfBinding bind(View rootView) {
    // Each required child is looked up in turn; the first missing one breaks out to be reported.
    int id;
    missingId: {
      // The cast happens first, so a root that is not a ReaderFooterLayout throws
      // ClassCastException before any button lookup.
      ReaderFooterLayout buttonsContainer = (ReaderFooterLayout) rootView;

      id = R.id.convert_button;
      LinearLayout convertButton = ViewBindings.findChildViewById(rootView, id);
      if (convertButton == null) {
        break missingId;
      }

      id = R.id.more_button;
      LinearLayout moreButton = ViewBindings.findChildViewById(rootView, id);
      if (moreButton == null) {
        break missingId;
      }

      id = R.id.pages_button;
      LinearLayout pagesButton = ViewBindings.findChildViewById(rootView, id);
      if (pagesButton == null) {
        break missingId;
      }

      id = R.id.share_button;
      LinearLayout shareButton = ViewBindings.findChildViewById(rootView, id);
      if (shareButton == null) {
        break missingId;
      }

      id = R.id.view_menu_button;
      LinearLayout viewMenuButton = ViewBindings.findChildViewById(rootView, id);
      if (viewMenuButton == null) {
        break missingId;
      }

      return new FooterViewPdfBinding(convertButton, moreButton, pagesButton, shareButton,
          viewMenuButton, (ReaderFooterLayout) rootView, buttonsContainer);
    }
    // id names the failed lookup, so a missing view_menu_button is reported by a name ending in
    // id/view_menu_button. If Assertions.fail returns, bind yields null.
    String missingId = rootView.getResources().getResourceName(id);
    Assertions.fail("Missing required view with ID: ".concat(missingId));
    return null;
  }
}

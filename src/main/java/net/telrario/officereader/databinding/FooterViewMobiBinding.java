/*
 * Binds the MOBI reader footer layout to typed fields for its contents, more, print, share and
 * view-menu buttons. The inflate overloads create the tree from R.layout.footer_view_mobi and then
 * call bind. bind verifies each required child and builds the holder. The root ReaderFooterLayout
 * fills both rootView and buttonsContainer, so the two fields always refer to one view.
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

public final class FooterViewMobiBinding implements ViewBinding {
  public final ReaderFooterLayout rootView;

  public final LinearLayout bottomContentsButton;

  /**
   * Never a separate child: bind stores the cast root here, so it equals rootView.
   */
  public final ReaderFooterLayout buttonsContainer;

  public final LinearLayout moreButton;

  public final LinearLayout printButton;

  public final LinearLayout shareButton;

  public final LinearLayout viewMenuButton;

  /**
   * The order is buttons, then root, then container, unlike the field declarations, so match
   * positions carefully when editing.
   */
  public FooterViewMobiBinding(LinearLayout bottomContentsButton, LinearLayout moreButton,
      LinearLayout printButton, LinearLayout shareButton, LinearLayout viewMenuButton,
      ReaderFooterLayout rootView, ReaderFooterLayout buttonsContainer) {
    this.rootView = rootView;
    this.bottomContentsButton = bottomContentsButton;
    this.buttonsContainer = buttonsContainer;
    this.moreButton = moreButton;
    this.printButton = printButton;
    this.shareButton = shareButton;
    this.viewMenuButton = viewMenuButton;
  }

  @Override
  public ReaderFooterLayout getRoot() {
    return rootView;
  }

  public static FooterViewMobiBinding inflate(LayoutInflater inflater) {
    // Passing no parent gives a detached footer without parent layout parameters.
    return inflate(inflater, null, false);
  }

  public static FooterViewMobiBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // The parent supplies layout parameters only, because attachment is done by the addView call
    // below. That call needs a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.footer_view_mobi, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static FooterViewMobiBinding bind(View rootView) {
    // Each required child is looked up in turn; the first missing one breaks out to be reported.
    int id;
    missingId: {
      id = R.id.bottom_contents_button;
      LinearLayout bottomContentsButton = ViewBindings.findChildViewById(rootView, id);
      if (bottomContentsButton == null) {
        break missingId;
      }

      // The ClassCastException for a root of another type comes only after bottom_contents_button
      // was found, so that missing button is reported first.
      ReaderFooterLayout buttonsContainer = (ReaderFooterLayout) rootView;

      id = R.id.more_button;
      LinearLayout moreButton = ViewBindings.findChildViewById(rootView, id);
      if (moreButton == null) {
        break missingId;
      }

      id = R.id.print_button;
      LinearLayout printButton = ViewBindings.findChildViewById(rootView, id);
      if (printButton == null) {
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

      return new FooterViewMobiBinding(bottomContentsButton, moreButton, printButton,
          shareButton, viewMenuButton, (ReaderFooterLayout) rootView, buttonsContainer);
    }
    // id keeps the id whose lookup returned null; a missing share_button gives a name ending in
    // id/share_button. bind returns null if Assertions.fail returns.
    String missingId = rootView.getResources().getResourceName(id);
    Assertions.fail("Missing required view with ID: ".concat(missingId));
    return null;
  }
}

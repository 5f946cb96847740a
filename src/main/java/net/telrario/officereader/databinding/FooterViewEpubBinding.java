/*
 * Binds the EPUB reader footer layout to typed fields, so callers can reach its buttons without
 * repeating id lookups. Both inflate overloads build the tree from R.layout.footer_view_epub and
 * hand it to bind. bind resolves every required child and returns the holder, and it can also be
 * called on a tree inflated elsewhere. The root also serves as buttonsContainer, so those two
 * fields refer to the same ReaderFooterLayout.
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

public final class FooterViewEpubBinding implements ViewBinding {
  public final ReaderFooterLayout rootView;

  public final LinearLayout bottomContentsButton;

  /**
   * Same object as rootView: bind fills it by casting the root, not by looking up a child.
   */
  public final ReaderFooterLayout buttonsContainer;

  public final LinearLayout moreButton;

  public final LinearLayout printButton;

  public final LinearLayout shareButton;

  public final LinearLayout viewMenuButton;

  /**
   * The five buttons come first, then the root, then the container, which is not the field order,
   * so check argument positions when adding a view.
   */
  public FooterViewEpubBinding(LinearLayout bottomContentsButton, LinearLayout moreButton,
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

  public static FooterViewEpubBinding inflate(LayoutInflater inflater) {
    // With a null parent the footer is inflated detached and without parent layout parameters.
    return inflate(inflater, null, false);
  }

  public static FooterViewEpubBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // Inflation never attaches here, so the parent only supplies layout parameters. The addView
    // below does the attaching and needs a non-null parent whenever attachToParent is true.
    View root = inflater.inflate(R.layout.footer_view_epub, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static FooterViewEpubBinding bind(View rootView) {
    // Each required child is looked up in turn; the first missing one breaks out to be reported.
    int id;
    missingId: {
      id = R.id.bottom_contents_button;
      LinearLayout bottomContentsButton = ViewBindings.findChildViewById(rootView, id);
      if (bottomContentsButton == null) {
        break missingId;
      }

      // A root that is not a ReaderFooterLayout throws ClassCastException here, but only after
      // bottom_contents_button was found, so a missing first button is reported before a wrong
      // root type.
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

      return new FooterViewEpubBinding(bottomContentsButton, moreButton, printButton,
          shareButton, viewMenuButton, (ReaderFooterLayout) rootView, buttonsContainer);
    }
    // id still holds the lookup that failed, so a missing more_button yields a name ending in
    // id/more_button. If Assertions.fail returns, the caller receives null.
    String missingId = rootView.getResources().getResourceName(id);
    Assertions.fail("Missing required view with ID: ".concat(missingId));
    return null;
  }
}

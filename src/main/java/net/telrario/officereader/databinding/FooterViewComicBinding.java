/*
 * Binds the comic reader footer layout to typed fields for its jump-page, more, print, share and
 * view-menu buttons; buttonsContainer and rootView are one object.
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

/**
 * The public constructor takes the five buttons first and the two root references last.
 */
public final class FooterViewComicBinding implements ViewBinding {
  public final ReaderFooterLayout rootView;
  public final ReaderFooterLayout buttonsContainer;

  public final LinearLayout jumpPageButton;

  public final LinearLayout moreButton;

  public final LinearLayout printButton;

  public final LinearLayout shareButton;

  public final LinearLayout viewMenuButton;
  public FooterViewComicBinding(LinearLayout jumpPageButton, LinearLayout moreButton,
      LinearLayout printButton, LinearLayout shareButton, LinearLayout viewMenuButton,
      ReaderFooterLayout rootView, ReaderFooterLayout buttonsContainer) {
    this.rootView = rootView;
    this.buttonsContainer = buttonsContainer;
    this.jumpPageButton = jumpPageButton;
    this.moreButton = moreButton;
    this.printButton = printButton;
    this.shareButton = shareButton;
    this.viewMenuButton = viewMenuButton;
  }

  @Override
  public ReaderFooterLayout getRoot() {
    return rootView;
  }

  /**
   * Detached inflate with no parent, so the footer gets no parent-made layout params.
   */
  public static FooterViewComicBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static FooterViewComicBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // parent is used only for layout params. The footer is added to it afterwards when
    // attachToParent is true, which needs a non-null parent.
    View root = inflater.inflate(R.layout.footer_view_comic, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static FooterViewComicBinding bind(View rootView) {
    int id;
    missingId: {
      // The cast runs before any lookup, so a root that is not a ReaderFooterLayout throws
      // ClassCastException even when every button is present.
      ReaderFooterLayout buttonsContainer = (ReaderFooterLayout) rootView;

      // Each id is stored before its lookup. A null result breaks out of the labelled block with
      // id naming the missing button, checked in jump page, more, print, share, view menu order.
      id = R.id.jump_page_button;
      LinearLayout jumpPageButton = ViewBindings.findChildViewById(rootView, id);
      if (jumpPageButton == null) {
        break missingId;
      }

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

      // Reached only when all five buttons were found. The root is cast here once more for
      // rootView, beside the earlier cast held in buttonsContainer.
      return new FooterViewComicBinding(jumpPageButton, moreButton, printButton, shareButton,
          viewMenuButton, (ReaderFooterLayout) rootView, buttonsContainer);
    }
    // getResourceName turns the int id into its package:type/entry name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    Assertions.fail("Missing required view with ID: ".concat(missingId));
    // This is bind's result on the missing-view path whenever Assertions.fail returns.
    return null;
  }
}

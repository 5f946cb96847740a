/*
 * Binds the Markdown reader footer layout to typed fields for its convert, more, print, share and
 * view-menu buttons. The inflate overloads build the tree from R.layout.footer_view_markdown,
 * optionally attach it, and then call bind. bind resolves each child by id and builds an immutable
 * holder in which buttonsContainer and rootView are one object.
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

public final class FooterViewMarkdownBinding implements ViewBinding {
  public final ReaderFooterLayout rootView;

  /**
   * Not looked up by id: it is the root view cast to ReaderFooterLayout, identical to rootView.
   */
  public final ReaderFooterLayout buttonsContainer;

  public final LinearLayout convertButton;

  public final LinearLayout moreButton;

  public final LinearLayout printButton;

  public final LinearLayout shareButton;

  public final LinearLayout viewMenuButton;

  /**
   * The argument order is buttons, then root, then container; it does not follow the field order.
   */
  public FooterViewMarkdownBinding(LinearLayout convertButton, LinearLayout moreButton,
      LinearLayout printButton, LinearLayout shareButton, LinearLayout viewMenuButton,
      ReaderFooterLayout rootView, ReaderFooterLayout buttonsContainer) {
    this.rootView = rootView;
    this.buttonsContainer = buttonsContainer;
    this.convertButton = convertButton;
    this.moreButton = moreButton;
    this.printButton = printButton;
    this.shareButton = shareButton;
    this.viewMenuButton = viewMenuButton;
  }

  @Override
  public ReaderFooterLayout getRoot() {
    return rootView;
  }

  public static FooterViewMarkdownBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static FooterViewMarkdownBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches, so the parent is used only for layout parameters. When
    // attachToParent is true, addView attaches the view and the parent must be non-null.
    View root = inflater.inflate(R.layout.footer_view_markdown, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static FooterViewMarkdownBinding bind(View rootView) {
    // Each required child is looked up in turn; the first missing one breaks out to be reported.
    int id;
    missingId: {
      // Casting first means a wrong root type throws ClassCastException before any child lookup
      // happens.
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

      return new FooterViewMarkdownBinding(convertButton, moreButton, printButton, shareButton,
          viewMenuButton, (ReaderFooterLayout) rootView, buttonsContainer);
    }
    // id is left at the failed lookup, so if print_button is absent the resource name reported
    // ends in id/print_button. If Assertions.fail does not end the call, bind returns null.
    String missingId = rootView.getResources().getResourceName(id);
    Assertions.fail("Missing required view with ID: ".concat(missingId));
    return null;
  }
}

/*
 * Binds the JTD reader footer layout to typed fields, giving callers direct references to its five
 * buttons. Each inflate overload builds the tree from R.layout.footer_view_jtd and delegates to
 * bind. bind checks that every required child exists before it constructs the holder.
 * buttonsContainer is not a separate child: it is the root ReaderFooterLayout itself.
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

public final class FooterViewJtdBinding implements ViewBinding {
  public final ReaderFooterLayout rootView;

  /**
   * Always the same instance as rootView, because bind takes it from the root cast.
   */
  public final ReaderFooterLayout buttonsContainer;

  public final LinearLayout convertButton;

  public final LinearLayout jumpPageButton;

  public final LinearLayout moreButton;

  public final LinearLayout shareButton;

  public final LinearLayout viewMenuButton;

  /**
   * Buttons come first and the root and container last, an order that differs from the field
   * declarations.
   */
  public FooterViewJtdBinding(LinearLayout convertButton, LinearLayout jumpPageButton,
      LinearLayout moreButton, LinearLayout shareButton, LinearLayout viewMenuButton,
      ReaderFooterLayout rootView, ReaderFooterLayout buttonsContainer) {
    this.rootView = rootView;
    this.buttonsContainer = buttonsContainer;
    this.convertButton = convertButton;
    this.jumpPageButton = jumpPageButton;
    this.moreButton = moreButton;
    this.shareButton = shareButton;
    this.viewMenuButton = viewMenuButton;
  }

  @Override
  public ReaderFooterLayout getRoot() {
    return rootView;
  }

  public static FooterViewJtdBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static FooterViewJtdBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // The parent is passed only for layout parameters and attachment is left to addView. Passing
    // true with a null parent throws NullPointerException there.
    View root = inflater.inflate(R.layout.footer_view_jtd, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static FooterViewJtdBinding bind(View rootView) {
    // Each required child is looked up in turn; the first missing one breaks out to be reported.
    int id;
    missingId: {
      // The cast runs before any lookup, so a root of another type fails with ClassCastException
      // before any missing button is reported.
      ReaderFooterLayout buttonsContainer = (ReaderFooterLayout) rootView;

      id = R.id.convert_button;
      LinearLayout convertButton = ViewBindings.findChildViewById(rootView, id);
      if (convertButton == null) {
        break missingId;
      }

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

      return new FooterViewJtdBinding(convertButton, jumpPageButton, moreButton, shareButton,
          viewMenuButton, (ReaderFooterLayout) rootView, buttonsContainer);
    }
    // After a break, id names the child that was absent, for example convert_button if that lookup
    // returned null. Assertions.fail gets the message, and null is returned if it comes back.
    String missingId = rootView.getResources().getResourceName(id);
    Assertions.fail("Missing required view with ID: ".concat(missingId));
    return null;
  }
}

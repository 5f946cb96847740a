/*
 * Binds the office document footer layout to typed fields for six buttons and a divider view. The
 * inflate overloads build the tree from R.layout.footer_view_office, optionally attach it, and
 * call bind. bind resolves every child by id and returns the holder only when none is missing.
 * buttonsContainer is the root itself rather than a child, so it always equals rootView.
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

public final class FooterViewOfficeBinding implements ViewBinding {
  public final ReaderFooterLayout rootView;

  /**
   * Set from the root cast in bind, so it is the same object as rootView.
   */
  public final ReaderFooterLayout buttonsContainer;

  /**
   * Typed as a plain View, so the lookup accepts any view class for buttons_container_divider.
   */
  public final View buttonsContainerDivider;

  public final LinearLayout convertButton;

  public final LinearLayout moreButton;

  public final LinearLayout pagesButton;

  public final LinearLayout printButton;

  public final LinearLayout shareButton;

  public final LinearLayout viewMenuButton;

  /**
   * The root comes first here, followed by the fields in declaration order. This differs from most
   * sibling bindings, whose root arguments come last.
   */
  public FooterViewOfficeBinding(ReaderFooterLayout rootView,
      ReaderFooterLayout buttonsContainer, View buttonsContainerDivider,
      LinearLayout convertButton, LinearLayout moreButton, LinearLayout pagesButton,
      LinearLayout printButton, LinearLayout shareButton, LinearLayout viewMenuButton) {
    this.rootView = rootView;
    this.buttonsContainer = buttonsContainer;
    this.buttonsContainerDivider = buttonsContainerDivider;
    this.convertButton = convertButton;
    this.moreButton = moreButton;
    this.pagesButton = pagesButton;
    this.printButton = printButton;
    this.shareButton = shareButton;
    this.viewMenuButton = viewMenuButton;
  }

  @Override
  public ReaderFooterLayout getRoot() {
    return rootView;
  }

  public static FooterViewOfficeBinding inflate(LayoutInflater inflater) {
    // With a null parent the footer is returned unattached and without parent layout parameters.
    return inflate(inflater, null, false);
  }

  public static FooterViewOfficeBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches, so the parent only informs layout parameters. The addView that
    // follows attaches the view and requires a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.footer_view_office, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static FooterViewOfficeBinding bind(View rootView) {
    // Each required child is looked up in turn; the first missing one breaks out to be reported.
    int id;
    missingId: {
      // The root is cast before any lookup, so a wrong root type throws ClassCastException before
      // any missing child can be reported.
      ReaderFooterLayout buttonsContainer = (ReaderFooterLayout) rootView;

      // The divider is checked first, so when several children are absent its id is the one
      // reported.
      id = R.id.buttons_container_divider;
      View buttonsContainerDivider = ViewBindings.findChildViewById(rootView, id);
      if (buttonsContainerDivider == null) {
        break missingId;
      }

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

      return new FooterViewOfficeBinding((ReaderFooterLayout) rootView, buttonsContainer,
          buttonsContainerDivider, convertButton, moreButton, pagesButton, printButton, shareButton,
          viewMenuButton);
    }
    // id is whatever lookup last ran before the break. For a missing pages_button, the name
    // reported ends in id/pages_button. If Assertions.fail returns, null comes back to the caller.
    String missingId = rootView.getResources().getResourceName(id);
    Assertions.fail("Missing required view with ID: ".concat(missingId));
    return null;
  }
}

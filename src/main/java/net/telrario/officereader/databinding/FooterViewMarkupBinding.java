/*
 * Binds the markup viewer footer, a RelativeLayout holding twelve ShapedImageView buttons, to
 * typed fields. Both inflate overloads build the tree from R.layout.footer_view_markup and pass it
 * to bind. bind looks up each button by id in a fixed order and stops at the first absent one. If
 * all are present it returns a holder whose rootView and buttonsContainer are the same
 * RelativeLayout. Callers keep the binding and use the fields directly instead of calling
 * findViewById again.
 */
package net.telrario.officereader.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import net.telrario.common.views.ShapedImageView;
import net.telrario.officereader.R;

import unnamed.Assertions;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class FooterViewMarkupBinding implements ViewBinding {
  /**
   * Returned by getRoot, and also stored as buttonsContainer.
   */
  public final RelativeLayout rootView;

  public final ShapedImageView addToStarButton;

  /**
   * Same instance as rootView, taken from the root cast in bind rather than found as a child.
   */
  public final RelativeLayout buttonsContainer;

  public final ShapedImageView contentsButton;

  public final ShapedImageView convertButton;

  public final ShapedImageView deleteButton;

  public final ShapedImageView printButton;

  public final ShapedImageView propertiesButton;

  public final ShapedImageView saveToDriveButton;

  public final ShapedImageView screenAlwaysOnButton;

  public final ShapedImageView shareButton;

  public final ShapedImageView shortcutButton;

  public final ShapedImageView thumbnailsButton;

  public final ShapedImageView viewMenuButton;

  /**
   * Unlike the other footer bindings, the root comes first here and the remaining arguments follow
   * the field declaration order. Add a new view in both places at the same position.
   */
  public FooterViewMarkupBinding(RelativeLayout rootView, ShapedImageView addToStarButton,
      RelativeLayout buttonsContainer, ShapedImageView contentsButton,
      ShapedImageView convertButton, ShapedImageView deleteButton, ShapedImageView printButton,
      ShapedImageView propertiesButton, ShapedImageView saveToDriveButton,
      ShapedImageView screenAlwaysOnButton, ShapedImageView shareButton,
      ShapedImageView shortcutButton, ShapedImageView thumbnailsButton,
      ShapedImageView viewMenuButton) {
    this.rootView = rootView;
    this.addToStarButton = addToStarButton;
    this.buttonsContainer = buttonsContainer;
    this.contentsButton = contentsButton;
    this.convertButton = convertButton;
    this.deleteButton = deleteButton;
    this.printButton = printButton;
    this.propertiesButton = propertiesButton;
    this.saveToDriveButton = saveToDriveButton;
    this.screenAlwaysOnButton = screenAlwaysOnButton;
    this.shareButton = shareButton;
    this.shortcutButton = shortcutButton;
    this.thumbnailsButton = thumbnailsButton;
    this.viewMenuButton = viewMenuButton;
  }

  @Override
  public RelativeLayout getRoot() {
    return rootView;
  }

  public static FooterViewMarkupBinding inflate(LayoutInflater inflater) {
    // A null parent yields a detached tree that has no parent-derived layout parameters.
    return inflate(inflater, null, false);
  }

  public static FooterViewMarkupBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false, so the parent only shapes layout parameters. Attachment
    // happens through addView, which fails on a null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.footer_view_markup, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static FooterViewMarkupBinding bind(View rootView) {
    // Each required child is looked up in turn; the first missing one breaks out to be reported.
    int id;
    missingId: {
      // The lookup order here decides which id is reported when several buttons are missing: the
      // earliest one in this sequence wins.
      id = R.id.add_to_star_button;
      ShapedImageView addToStarButton = ViewBindings.findChildViewById(rootView, id);
      if (addToStarButton == null) {
        break missingId;
      }

      // A non-RelativeLayout root throws ClassCastException here, but only after
      // add_to_star_button was found. An absent add_to_star_button is therefore reported before a
      // wrong root type.
      RelativeLayout buttonsContainer = (RelativeLayout) rootView;

      id = R.id.contents_button;
      ShapedImageView contentsButton = ViewBindings.findChildViewById(rootView, id);
      if (contentsButton == null) {
        break missingId;
      }

      id = R.id.convert_button;
      ShapedImageView convertButton = ViewBindings.findChildViewById(rootView, id);
      if (convertButton == null) {
        break missingId;
      }

      id = R.id.delete_button;
      ShapedImageView deleteButton = ViewBindings.findChildViewById(rootView, id);
      if (deleteButton == null) {
        break missingId;
      }

      id = R.id.print_button;
      ShapedImageView printButton = ViewBindings.findChildViewById(rootView, id);
      if (printButton == null) {
        break missingId;
      }

      id = R.id.properties_button;
      ShapedImageView propertiesButton = ViewBindings.findChildViewById(rootView, id);
      if (propertiesButton == null) {
        break missingId;
      }

      id = R.id.save_to_drive_button;
      ShapedImageView saveToDriveButton = ViewBindings.findChildViewById(rootView, id);
      if (saveToDriveButton == null) {
        break missingId;
      }

      id = R.id.screen_always_on_button;
      ShapedImageView screenAlwaysOnButton = ViewBindings.findChildViewById(rootView, id);
      if (screenAlwaysOnButton == null) {
        break missingId;
      }

      id = R.id.share_button;
      ShapedImageView shareButton = ViewBindings.findChildViewById(rootView, id);
      if (shareButton == null) {
        break missingId;
      }

      id = R.id.shortcut_button;
      ShapedImageView shortcutButton = ViewBindings.findChildViewById(rootView, id);
      if (shortcutButton == null) {
        break missingId;
      }

      id = R.id.thumbnails_button;
      ShapedImageView thumbnailsButton = ViewBindings.findChildViewById(rootView, id);
      if (thumbnailsButton == null) {
        break missingId;
      }

      id = R.id.view_menu_button;
      ShapedImageView viewMenuButton = ViewBindings.findChildViewById(rootView, id);
      if (viewMenuButton == null) {
        break missingId;
      }

      // This is reached only when all twelve lookups returned non-null, so no field of the binding
      // is ever null.
      return new FooterViewMarkupBinding((RelativeLayout) rootView, addToStarButton,
          buttonsContainer, contentsButton, convertButton, deleteButton, printButton,
          propertiesButton, saveToDriveButton, screenAlwaysOnButton, shareButton, shortcutButton,
          thumbnailsButton, viewMenuButton);
    }
    // id holds the last value assigned before the break. If shortcut_button is absent, for
    // example, the name reported ends in id/shortcut_button. The message goes to Assertions.fail,
    // and null is returned should that call return.
    String missingId = rootView.getResources().getResourceName(id);
    Assertions.fail("Missing required view with ID: ".concat(missingId));
    return null;
  }
}

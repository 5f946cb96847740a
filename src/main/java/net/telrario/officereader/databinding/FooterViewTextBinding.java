/*
 * Wraps the footer_view_text layout in an object that holds a typed reference to each of its
 * buttons, so callers read fields instead of searching the view tree. Callers either inflate,
 * which builds the tree and then calls bind, or call bind on a tree they already have. bind looks
 * up every child by id and builds the object only when all of them are present. The root
 * RelativeLayout also serves as buttonsContainer, so those two fields refer to one view.
 */
package net.telrario.officereader.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import net.telrario.common.views.ShapedImageView;
import net.telrario.officereader.R;

import unnamed.FlagLogger;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

// CHECKSTYLE:OFF
public final class FooterViewTextBinding implements ViewBinding {
  /**
   * This is the same view that getRoot returns: the object bind received, cast to RelativeLayout.
   */
  @NonNull
  public final RelativeLayout rootView;

  @NonNull
  public final ShapedImageView addToStarButton;

  /**
   * No id lookup fills this field. bind assigns the root itself here, so it is always the same
   * object as rootView.
   */
  @NonNull
  public final RelativeLayout buttonsContainer;

  @NonNull
  public final ShapedImageView convertButton;

  @NonNull
  public final ShapedImageView deleteButton;

  @NonNull
  public final ShapedImageView printButton;

  @NonNull
  public final ShapedImageView propertiesButton;

  @NonNull
  public final ShapedImageView saveToDriveButton;

  @NonNull
  public final ShapedImageView screenAlwaysOnButton;

  @NonNull
  public final ShapedImageView shareButton;

  @NonNull
  public final ShapedImageView shortcutButton;

  @NonNull
  public final ShapedImageView viewMenuButton;

  /**
   * Stores the views as given and does not check them. bind is the path that ensures each
   * reference was actually found in the layout.
   */
  public FooterViewTextBinding(@NonNull RelativeLayout rootView,
      @NonNull ShapedImageView addToStarButton, @NonNull RelativeLayout buttonsContainer,
      @NonNull ShapedImageView convertButton, @NonNull ShapedImageView deleteButton,
      @NonNull ShapedImageView printButton, @NonNull ShapedImageView propertiesButton,
      @NonNull ShapedImageView saveToDriveButton, @NonNull ShapedImageView screenAlwaysOnButton,
      @NonNull ShapedImageView shareButton, @NonNull ShapedImageView shortcutButton,
      @NonNull ShapedImageView viewMenuButton) {
    this.rootView = rootView;
    this.addToStarButton = addToStarButton;
    this.buttonsContainer = buttonsContainer;
    this.convertButton = convertButton;
    this.deleteButton = deleteButton;
    this.printButton = printButton;
    this.propertiesButton = propertiesButton;
    this.saveToDriveButton = saveToDriveButton;
    this.screenAlwaysOnButton = screenAlwaysOnButton;
    this.shareButton = shareButton;
    this.shortcutButton = shortcutButton;
    this.viewMenuButton = viewMenuButton;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  /**
   * Builds a tree with no parent, so the root gets no layout params from a container and is not
   * attached anywhere.
   */
  @NonNull
  public static FooterViewTextBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Inflates with attachToRoot false, so parent only supplies layout params. The root is then
   * added by hand when asked, which means a true attachToParent needs a non-null parent.
   */
  @NonNull
  public static FooterViewTextBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.footer_view_text, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FooterViewTextBinding bind(@NonNull View rootView) {
    // Holds the id of the lookup in progress. When a lookup comes back null, the labeled block is
    // left with this value still set, and the failure path turns it into a name.
    int id;
    missingId: {
      id = R.id.add_to_star_button;
      ShapedImageView addToStarButton = (ShapedImageView) ViewBindings.findChildViewById(rootView, id);
      if (addToStarButton == null) {
        break missingId;
      }

      // The container is the root itself, so there is no lookup and id is not updated here. A
      // failure reported later still names the id of the button lookup that was tried.
      RelativeLayout buttonsContainer = (RelativeLayout) rootView;

      id = R.id.convert_button;
      ShapedImageView convertButton = (ShapedImageView) ViewBindings.findChildViewById(rootView, id);
      if (convertButton == null) {
        break missingId;
      }

      id = R.id.delete_button;
      ShapedImageView deleteButton = (ShapedImageView) ViewBindings.findChildViewById(rootView, id);
      if (deleteButton == null) {
        break missingId;
      }

      id = R.id.print_button;
      ShapedImageView printButton = (ShapedImageView) ViewBindings.findChildViewById(rootView, id);
      if (printButton == null) {
        break missingId;
      }

      id = R.id.properties_button;
      ShapedImageView propertiesButton = (ShapedImageView) ViewBindings.findChildViewById(rootView, id);
      if (propertiesButton == null) {
        break missingId;
      }

      id = R.id.save_to_drive_button;
      ShapedImageView saveToDriveButton = (ShapedImageView) ViewBindings.findChildViewById(rootView, id);
      if (saveToDriveButton == null) {
        break missingId;
      }

      id = R.id.screen_always_on_button;
      ShapedImageView screenAlwaysOnButton = (ShapedImageView) ViewBindings.findChildViewById(rootView, id);
      if (screenAlwaysOnButton == null) {
        break missingId;
      }

      id = R.id.share_button;
      ShapedImageView shareButton = (ShapedImageView) ViewBindings.findChildViewById(rootView, id);
      if (shareButton == null) {
        break missingId;
      }

      id = R.id.shortcut_button;
      ShapedImageView shortcutButton = (ShapedImageView) ViewBindings.findChildViewById(rootView, id);
      if (shortcutButton == null) {
        break missingId;
      }

      id = R.id.view_menu_button;
      ShapedImageView viewMenuButton = (ShapedImageView) ViewBindings.findChildViewById(rootView, id);
      if (viewMenuButton == null) {
        break missingId;
      }

      // Reached only when all ten lookups found a view. Lookups run in field order, so when
      // several views are absent, only the first missing one is reported.
      return new FooterViewTextBinding((RelativeLayout) rootView, addToStarButton, buttonsContainer,
          convertButton, deleteButton, printButton, propertiesButton, saveToDriveButton, screenAlwaysOnButton, shareButton, shortcutButton, viewMenuButton);
    }
    // Runs only after a break. getResourceName turns the int id into text of the form
    // package:id/entry, so a missing convert button gives an entry of convert_button. bind throws
    // once FlagLogger.fail has been called.
    String missingId = rootView.getResources().getResourceName(id);
    FlagLogger.fail("Missing required view with ID: ".concat(missingId));
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
// CHECKSTYLE:ON

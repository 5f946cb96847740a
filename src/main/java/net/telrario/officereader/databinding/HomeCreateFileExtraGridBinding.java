/*
 * Binds a layout whose root is a HomeFormatScrollView holding a ChipGroup. bind needs only one
 * lookup, for the chip group. The scroll field is the root itself, so the object exposes the
 * container and its chips.
 */
package net.telrario.officereader.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.material.chip.ChipGroup;

import net.telrario.officereader.R;
import net.telrario.officereader.ui.activities.HomeFormatScrollView;

import unnamed.FlagLogger;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

// CHECKSTYLE:OFF
public final class HomeCreateFileExtraGridBinding implements ViewBinding {
  @NonNull
  public final HomeFormatScrollView rootView;

  @NonNull
  public final ChipGroup createFileFormatChips;

  /**
   * Always the same object as rootView, since bind assigns the root here.
   */
  @NonNull
  public final HomeFormatScrollView createFileFormatScroll;

  public HomeCreateFileExtraGridBinding(@NonNull HomeFormatScrollView rootView,
      @NonNull ChipGroup createFileFormatChips,
      @NonNull HomeFormatScrollView createFileFormatScroll) {
    this.rootView = rootView;
    this.createFileFormatChips = createFileFormatChips;
    this.createFileFormatScroll = createFileFormatScroll;
  }

  @Override
  @NonNull
  public HomeFormatScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static HomeCreateFileExtraGridBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static HomeCreateFileExtraGridBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching, so the root gets layout params from parent but is added only by
    // the addView below. That call requires parent to be non-null when attachToParent is true.
    View root = inflater.inflate(R.layout.home_create_file_extra_grid, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static HomeCreateFileExtraGridBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // The only lookup. If the chip group is missing, the failure path reports
      // create_file_format_chips.
      id = R.id.create_file_format_chips;
      ChipGroup createFileFormatChips = (ChipGroup) ViewBindings.findChildViewById(rootView, id);
      if (createFileFormatChips == null) {
        break missingId;
      }

      // Cast from the root with no lookup, so the layout root must be a HomeFormatScrollView or
      // the cast fails.
      HomeFormatScrollView createFileFormatScroll = (HomeFormatScrollView) rootView;

      return new HomeCreateFileExtraGridBinding((HomeFormatScrollView) rootView,
          createFileFormatChips, createFileFormatScroll);
    }
    // Reached only when the chip group lookup returned null. The id becomes package:id/entry text,
    // and bind throws after FlagLogger.fail.
    String missingId = rootView.getResources().getResourceName(id);
    FlagLogger.fail("Missing required view with ID: ".concat(missingId));
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
// CHECKSTYLE:ON

/*
 * Binds the home_file_format_row layout: a LinearLayout root with two ImageViews and two
 * TextViews. Each inflate call yields a fresh root and binding, so a caller building several rows
 * gets one independent binding per call. bind checks the four children in field order and builds
 * the binding only when all exist, otherwise reporting the first missing id through
 * Assertions.fail.
 */
package net.telrario.officereader.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import net.telrario.officereader.R;

import unnamed.Assertions;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class HomeFileFormatRowBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final ImageView createFileFormatIcon;

  @NonNull
  public final TextView createFileFormatLabel;

  /**
   * A second ImageView distinct from the icon; bind requires both.
   */
  @NonNull
  public final ImageView createFileFormatMark;

  @NonNull
  public final TextView createFileFormatSuffix;

  public HomeFileFormatRowBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView createFileFormatIcon, @NonNull TextView createFileFormatLabel,
      @NonNull ImageView createFileFormatMark, @NonNull TextView createFileFormatSuffix) {
    this.rootView = rootView;
    this.createFileFormatIcon = createFileFormatIcon;
    this.createFileFormatLabel = createFileFormatLabel;
    this.createFileFormatMark = createFileFormatMark;
    this.createFileFormatSuffix = createFileFormatSuffix;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static HomeFileFormatRowBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static HomeFileFormatRowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated unattached so parent only supplies layout params; addView follows only when
    // attachToParent is true.
    View root = inflater.inflate(R.layout.home_file_format_row, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static HomeFileFormatRowBinding bind(@NonNull View rootView) {
    // Assigned before each lookup so a break leaves the failing id here; e.g. a row lacking
    // create_file_format_mark reports that id and never looks up the suffix.
    int id;
    missingId: {
      id = R.id.create_file_format_icon;
      ImageView createFileFormatIcon = ViewBindings.findChildViewById(rootView, id);
      if (createFileFormatIcon == null) {
        break missingId;
      }

      id = R.id.create_file_format_label;
      TextView createFileFormatLabel = ViewBindings.findChildViewById(rootView, id);
      if (createFileFormatLabel == null) {
        break missingId;
      }

      id = R.id.create_file_format_mark;
      ImageView createFileFormatMark = ViewBindings.findChildViewById(rootView, id);
      if (createFileFormatMark == null) {
        break missingId;
      }

      id = R.id.create_file_format_suffix;
      TextView createFileFormatSuffix = ViewBindings.findChildViewById(rootView, id);
      if (createFileFormatSuffix == null) {
        break missingId;
      }

      // The root is cast only after all four children were found; a non-LinearLayout root throws
      // ClassCastException here.
      return new HomeFileFormatRowBinding((LinearLayout) rootView, createFileFormatIcon,
          createFileFormatLabel, createFileFormatMark, createFileFormatSuffix);
    }
    // Names the missing view by resource name in the failure message.
    Assertions.fail("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    return null;
  }
}

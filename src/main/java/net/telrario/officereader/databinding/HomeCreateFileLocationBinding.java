/*
 * Holds typed references to the views of the home_create_file_location layout: a root
 * LinearLayout, a MaterialButton and a TextView. Both inflate overloads create the layout and pass
 * its root to bind, which looks up each child by id and builds the binding; bind can also be
 * called on a view inflated elsewhere. The root doubles as createFileLocationRow, so those two
 * fields refer to one object.
 */
package net.telrario.officereader.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.material.button.MaterialButton;

import net.telrario.officereader.R;

import unnamed.Assertions;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class HomeCreateFileLocationBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final MaterialButton createFileDestination;

  @NonNull
  public final TextView createFileLocationLabel;

  /**
   * Same object as rootView; bind sets it by casting the root, not by a child lookup.
   */
  @NonNull
  public final LinearLayout createFileLocationRow;

  public HomeCreateFileLocationBinding(@NonNull LinearLayout rootView,
      @NonNull MaterialButton createFileDestination, @NonNull TextView createFileLocationLabel,
      @NonNull LinearLayout createFileLocationRow) {
    this.rootView = rootView;
    this.createFileDestination = createFileDestination;
    this.createFileLocationLabel = createFileLocationLabel;
    this.createFileLocationRow = createFileLocationRow;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static HomeCreateFileLocationBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent the inflater has no container to resolve the root's layout attributes
    // against.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static HomeCreateFileLocationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflated unattached; parent only supplies layout params here, and the root is added
    // on the next lines only if attachToParent is true.
    View root = inflater.inflate(R.layout.home_create_file_location, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static HomeCreateFileLocationBinding bind(@NonNull View rootView) {
    // id keeps the last id tried, so after a break it names the first missing view; e.g. if the
    // button is found but the label is not, the message names create_file_location_label.
    int id;
    missingId: {
      id = R.id.create_file_destination;
      MaterialButton createFileDestination = ViewBindings.findChildViewById(rootView, id);
      if (createFileDestination == null) {
        break missingId;
      }

      id = R.id.create_file_location_label;
      TextView createFileLocationLabel = ViewBindings.findChildViewById(rootView, id);
      if (createFileLocationLabel == null) {
        break missingId;
      }

      // ViewBindings.findChildViewById searches only below rootView, so the row, which is the root
      // itself, is taken by cast; a root that is not a LinearLayout throws ClassCastException
      // here.
      LinearLayout createFileLocationRow = (LinearLayout) rootView;

      return new HomeCreateFileLocationBinding((LinearLayout) rootView, createFileDestination,
          createFileLocationLabel, createFileLocationRow);
    }
    // Reached only from a break; getResourceName turns the numeric id into its resource name for
    // the message.
    Assertions.fail("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    return null;
  }
}

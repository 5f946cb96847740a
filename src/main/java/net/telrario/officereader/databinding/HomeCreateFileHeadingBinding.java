/*
 * Adds the home_create_file_heading layout's views into a given parent and binds its close button,
 * handle, header row and heading text. The parent acts as the binding's root, and there is no
 * variant that inflates without one. bind looks up the four children by id in order and builds the
 * object only when none is missing.
 */
package net.telrario.officereader.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.google.android.material.button.MaterialButton;

import net.telrario.officereader.R;

import unnamed.FlagLogger;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

// CHECKSTYLE:OFF
public final class HomeCreateFileHeadingBinding implements ViewBinding {
  /**
   * Holds the parent passed to inflate, or the view handed to bind. It is typed as View because no
   * cast is applied to it.
   */
  @NonNull
  public final View rootView;

  @NonNull
  public final MaterialButton createFileClose;

  @NonNull
  public final View createFileHandle;

  @NonNull
  public final LinearLayout createFileHeaderRow;

  @NonNull
  public final TextView createFileHeading;

  public HomeCreateFileHeadingBinding(@NonNull View rootView,
      @NonNull MaterialButton createFileClose, @NonNull View createFileHandle,
      @NonNull LinearLayout createFileHeaderRow, @NonNull TextView createFileHeading) {
    this.rootView = rootView;
    this.createFileClose = createFileClose;
    this.createFileHandle = createFileHandle;
    this.createFileHeaderRow = createFileHeaderRow;
    this.createFileHeading = createFileHeading;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  /**
   * Requires a parent. A null one is reported through FlagLogger.fail and leads to a null result
   * with nothing inflated.
   */
  @NonNull
  public static HomeCreateFileHeadingBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    if (parent == null) {
      FlagLogger.fail("parent");
      return null;
    }

    // With a non-null parent, this inflate overload attaches the layout's views to parent
    // directly. The views then live inside the caller's container.
    inflater.inflate(R.layout.home_create_file_heading, parent);
    // The lookups run over the whole parent, so the views found are whichever views under parent
    // carry these ids.
    return bind(parent);
  }

  @NonNull
  public static HomeCreateFileHeadingBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.create_file_close;
      MaterialButton createFileClose = (MaterialButton) ViewBindings.findChildViewById(rootView, id);
      if (createFileClose == null) {
        break missingId;
      }

      id = R.id.create_file_handle;
      // Kept as plain View with no cast, so any view class using this id is accepted.
      View createFileHandle = ViewBindings.findChildViewById(rootView, id);
      if (createFileHandle == null) {
        break missingId;
      }

      id = R.id.create_file_header_row;
      LinearLayout createFileHeaderRow = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (createFileHeaderRow == null) {
        break missingId;
      }

      id = R.id.create_file_heading;
      TextView createFileHeading = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (createFileHeading == null) {
        break missingId;
      }

      return new HomeCreateFileHeadingBinding(rootView, createFileClose, createFileHandle,
          createFileHeaderRow, createFileHeading);
    }
    // Turns the failed id into package:id/entry text for FlagLogger.fail, and bind then throws
    // NullPointerException.
    String missingId = rootView.getResources().getResourceName(id);
    FlagLogger.fail("Missing required view with ID: ".concat(missingId));
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
// CHECKSTYLE:ON

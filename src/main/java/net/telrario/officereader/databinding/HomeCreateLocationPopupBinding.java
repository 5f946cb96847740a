/*
 * Binds the home_create_location_popup layout, a LinearLayout holding a heading, a ScrollView,
 * three AppCompatCheckedTextView choices and two MaterialButtons. Both inflate overloads funnel
 * into bind, which resolves the seven children by id one at a time and builds the binding only
 * when all are present. A failed lookup jumps to a single Assertions.fail call naming the missing
 * id. The root reference comes from a cast, so the layout's top element must be a LinearLayout.
 */
package net.telrario.officereader.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatCheckedTextView;

import com.google.android.material.button.MaterialButton;

import net.telrario.officereader.R;

import unnamed.Assertions;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class HomeCreateLocationPopupBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final MaterialButton createLocationClose;

  /**
   * The three checked text views carry their own checked state; this binding only references them
   * and sets none.
   */
  @NonNull
  public final AppCompatCheckedTextView createLocationCustom;

  @NonNull
  public final AppCompatCheckedTextView createLocationDocuments;

  @NonNull
  public final AppCompatCheckedTextView createLocationDownloads;

  @NonNull
  public final TextView createLocationHeading;

  /**
   * Looked up independently of the checked items; findChildViewById searches the whole subtree, so
   * those items resolve whether or not they are nested in this ScrollView.
   */
  @NonNull
  public final ScrollView createLocationList;

  @NonNull
  public final MaterialButton createLocationOther;

  public HomeCreateLocationPopupBinding(@NonNull LinearLayout rootView,
      @NonNull MaterialButton createLocationClose,
      @NonNull AppCompatCheckedTextView createLocationCustom,
      @NonNull AppCompatCheckedTextView createLocationDocuments,
      @NonNull AppCompatCheckedTextView createLocationDownloads,
      @NonNull TextView createLocationHeading, @NonNull ScrollView createLocationList,
      @NonNull MaterialButton createLocationOther) {
    this.rootView = rootView;
    this.createLocationClose = createLocationClose;
    this.createLocationCustom = createLocationCustom;
    this.createLocationDocuments = createLocationDocuments;
    this.createLocationDownloads = createLocationDownloads;
    this.createLocationHeading = createLocationHeading;
    this.createLocationList = createLocationList;
    this.createLocationOther = createLocationOther;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static HomeCreateLocationPopupBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with a null parent and attachToParent false, so the result stands alone until the
    // caller adds it somewhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static HomeCreateLocationPopupBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false even when attachToParent is true; parent only generates layout params,
    // and attachment happens on the next lines.
    View root = inflater.inflate(R.layout.home_create_location_popup, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static HomeCreateLocationPopupBinding bind(@NonNull View rootView) {
    // Set before each lookup so the failure message below names exactly the view that was not
    // found.
    int id;
    missingId: {
      id = R.id.create_location_close;
      MaterialButton createLocationClose = ViewBindings.findChildViewById(rootView, id);
      if (createLocationClose == null) {
        break missingId;
      }

      id = R.id.create_location_custom;
      AppCompatCheckedTextView createLocationCustom = ViewBindings.findChildViewById(rootView, id);
      if (createLocationCustom == null) {
        break missingId;
      }

      id = R.id.create_location_documents;
      AppCompatCheckedTextView createLocationDocuments = ViewBindings.findChildViewById(rootView, id);
      if (createLocationDocuments == null) {
        break missingId;
      }

      id = R.id.create_location_downloads;
      AppCompatCheckedTextView createLocationDownloads = ViewBindings.findChildViewById(rootView, id);
      if (createLocationDownloads == null) {
        break missingId;
      }

      id = R.id.create_location_heading;
      TextView createLocationHeading = ViewBindings.findChildViewById(rootView, id);
      if (createLocationHeading == null) {
        break missingId;
      }

      id = R.id.create_location_list;
      ScrollView createLocationList = ViewBindings.findChildViewById(rootView, id);
      if (createLocationList == null) {
        break missingId;
      }

      id = R.id.create_location_other;
      MaterialButton createLocationOther = ViewBindings.findChildViewById(rootView, id);
      if (createLocationOther == null) {
        break missingId;
      }

      // The cast is unguarded: a root of another type throws ClassCastException even after all
      // seven children were found.
      return new HomeCreateLocationPopupBinding((LinearLayout) rootView, createLocationClose,
          createLocationCustom, createLocationDocuments, createLocationDownloads,
          createLocationHeading, createLocationList, createLocationOther);
    }
    // Formats the message from the resource name of id, e.g. the full name of create_location_list
    // if the ScrollView was missing.
    Assertions.fail("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    return null;
  }
}

/*
 * Binds one docs_item row. bind looks up the thumbnail, lock icon and popup button by id, throws
 * on the first one not found, and hands them with the root to the private constructor. inflate
 * builds the row from the layout, with parent giving its layout params, and passes the root to
 * bind.
 */
package net.telrario.officereader.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatImageView;
import net.telrario.officereader.ui.views.DocumentThumbnailView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import net.telrario.officereader.R;

/** Holds the views of R.layout.docs_item, one row of the recent, starred and search lists. */
public final class DocsItemBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;
  @NonNull
  public final DocumentThumbnailView itemImageview;
  @NonNull
  public final AppCompatImageView itemLockImageview;
  @NonNull
  public final AppCompatImageButton itemPopupImageview;

  private DocsItemBinding(@NonNull LinearLayout rootView, @NonNull DocumentThumbnailView itemImageview,
      @NonNull AppCompatImageView itemLockImageview, @NonNull AppCompatImageButton itemPopupImageview) {
    this.rootView = rootView;
    this.itemImageview = itemImageview;
    this.itemLockImageview = itemLockImageview;
    this.itemPopupImageview = itemPopupImageview;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DocsItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent is given but nothing is attached during inflation, so the row comes back rather than
    // the parent. attachToParent true adds it afterwards and needs a non-null parent.
    View root = inflater.inflate(R.layout.docs_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /** Every view must be there; a missing one throws, naming its id. */
  @NonNull
  public static DocsItemBinding bind(@NonNull View rootView) {
    // id is updated before each lookup, so the throw below names the first missing view, checked
    // in thumbnail, lock, popup order.
    int id = R.id.item_imageview;
    DocumentThumbnailView image = ViewBindings.findChildViewById(rootView, id);
    if (image != null) {
      id = R.id.item_lock_imageview;
      AppCompatImageView lock = ViewBindings.findChildViewById(rootView, id);
      if (lock != null) {
        id = R.id.item_popup_imageview;
        AppCompatImageButton popup = ViewBindings.findChildViewById(rootView, id);
        if (popup != null) {
          // A root that is not a LinearLayout throws ClassCastException here, after all three
          // lookups.
          return new DocsItemBinding((LinearLayout) rootView, image, lock, popup);
        }
      }
    }
    throw new NullPointerException("Missing required view with ID: "
        .concat(rootView.getResources().getResourceName(id)));
  }
}

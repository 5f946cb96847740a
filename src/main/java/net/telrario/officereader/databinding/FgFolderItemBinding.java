/*
 * Binds the fg_folder_item layout, rooted at a ConstraintLayout, to five typed children: two text
 * views, a LinearLayout, an image view and an image button. The inflate overloads create the view
 * tree and hand its root to bind. bind looks up each child in turn and throws a
 * NullPointerException carrying the resource name of the first id it cannot find. The result is a
 * set of final references into one inflated tree, with no other state.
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
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ralderen.views.CustomCompatTextView;

import net.telrario.officereader.R;

@SuppressWarnings("ALL")
public final class FgFolderItemBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatTextView itemDetail;

  @NonNull
  public final LinearLayout itemDetailContainer;

  @NonNull
  public final AppCompatImageView itemIv;

  @NonNull
  public final CustomCompatTextView itemName;

  @NonNull
  public final AppCompatImageButton itemPopupIv;

  private FgFolderItemBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatTextView itemDetail, @NonNull LinearLayout itemDetailContainer,
      @NonNull AppCompatImageView itemIv, @NonNull CustomCompatTextView itemName,
      @NonNull AppCompatImageButton itemPopupIv) {
    this.rootView = rootView;
    this.itemDetail = itemDetail;
    this.itemDetailContainer = itemDetailContainer;
    this.itemIv = itemIv;
    this.itemName = itemName;
    this.itemPopupIv = itemPopupIv;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FgFolderItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * The inflater must not attach, so that it returns the item root rather than parent. A given
   * parent still provides layout parameters, and addView attaches afterwards. A true
   * attachToParent requires a non-null parent.
   */
  @SuppressWarnings("InlinedApi")
  @NonNull
  public static FgFolderItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fg_folder_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @SuppressWarnings("ReassignedVariable")
  @NonNull
  public static FgFolderItemBinding bind(@NonNull View rootView) {
    // id holds the view being looked up, so a missing one can be named in the exception.
    int id;
    // The label lets any failed lookup skip the rest of the block. For example, if
    // item_detail_container is missing, item_detail has already been found and id is
    // R.id.item_detail_container. The break then skips the three remaining lookups and the
    // constructor.
    missingId: {
      id = R.id.item_detail;
      AppCompatTextView itemDetail = ViewBindings.findChildViewById(rootView, id);
      if (itemDetail == null) {
        break missingId;
      }

      id = R.id.item_detail_container;
      LinearLayout itemDetailContainer = ViewBindings.findChildViewById(rootView, id);
      if (itemDetailContainer == null) {
        break missingId;
      }

      id = R.id.item_iv;
      AppCompatImageView itemIv = ViewBindings.findChildViewById(rootView, id);
      if (itemIv == null) {
        break missingId;
      }

      id = R.id.item_name;
      // findChildViewById is generic: a view with id item_name of a different class fails with
      // ClassCastException at this assignment rather than producing null.
      CustomCompatTextView itemName = ViewBindings.findChildViewById(rootView, id);
      if (itemName == null) {
        break missingId;
      }

      id = R.id.item_popup_iv;
      AppCompatImageButton itemPopupIv = ViewBindings.findChildViewById(rootView, id);
      if (itemPopupIv == null) {
        break missingId;
      }

      // Reached only after all five lookups succeed; the fg_folder_item root must be a
      // ConstraintLayout for this cast.
      return new FgFolderItemBinding((ConstraintLayout) rootView, itemDetail, itemDetailContainer,
          itemIv, itemName, itemPopupIv);
    }
    // getResourceName turns the numeric id into a package:type/entry string, so the message shows
    // the XML id name instead of a bare integer.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

/*
 * Binds one bookmark row of the contents list: a ConstraintLayout root holding a divider, the
 * bookmark name, its page number and a popup button. A row can be created through inflate, which
 * attaches it only if the caller's flag asks, or wrapped around an existing view through bind,
 * which is also the last step of inflate. bind looks up the four children in order and throws
 * naming the first missing id, so a binding that succeeds has every field non-null.
 */
package net.telrario.officereader.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import net.telrario.common.views.CustomCompatTextView;
import net.telrario.officereader.R;

public final class FgContentsBookmarkItemBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Typed only as View, so the layout may use any view class for the divider.
   */
  @NonNull
  public final View fgContentsItemDivider;

  @NonNull
  public final CustomCompatTextView fgContentsItemName;

  @NonNull
  public final CustomCompatTextView fgContentsItemPageNumber;

  @NonNull
  public final AppCompatImageButton fgContentsItemPopupIv;

  private FgContentsBookmarkItemBinding(@NonNull ConstraintLayout rootView,
      @NonNull View fgContentsItemDivider, @NonNull CustomCompatTextView fgContentsItemName,
      @NonNull CustomCompatTextView fgContentsItemPageNumber,
      @NonNull AppCompatImageButton fgContentsItemPopupIv) {
    this.rootView = rootView;
    this.fgContentsItemDivider = fgContentsItemDivider;
    this.fgContentsItemName = fgContentsItemName;
    this.fgContentsItemPageNumber = fgContentsItemPageNumber;
    this.fgContentsItemPopupIv = fgContentsItemPopupIv;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FgContentsBookmarkItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FgContentsBookmarkItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fg_contents_bookmark_item, parent, false);
    // A true flag with a null parent throws here, since the parent receives the row.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FgContentsBookmarkItemBinding bind(@NonNull View rootView) {
    int id;
    // id is updated before each lookup, so after a break it names the child that failed.
    missingId: {
      id = R.id.fg_contents_item_divider;
      View fgContentsItemDivider = ViewBindings.findChildViewById(rootView, id);
      if (fgContentsItemDivider == null) {
        break missingId;
      }

      id = R.id.fg_contents_item_name;
      CustomCompatTextView fgContentsItemName = ViewBindings.findChildViewById(rootView, id);
      if (fgContentsItemName == null) {
        break missingId;
      }

      id = R.id.fg_contents_item_page_number;
      CustomCompatTextView fgContentsItemPageNumber = ViewBindings.findChildViewById(rootView, id);
      if (fgContentsItemPageNumber == null) {
        break missingId;
      }

      id = R.id.fg_contents_item_popup_iv;
      AppCompatImageButton fgContentsItemPopupIv = ViewBindings.findChildViewById(rootView, id);
      if (fgContentsItemPopupIv == null) {
        break missingId;
      }

      // The root is cast, so a layout with another root class throws ClassCastException rather
      // than the missing-id error.
      return new FgContentsBookmarkItemBinding((ConstraintLayout) rootView, fgContentsItemDivider,
          fgContentsItemName, fgContentsItemPageNumber, fgContentsItemPopupIv);
    }
    // Builds the message from the full resource name of the id that failed.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

/*
 * Binds the fg_thumbnails_item layout, a LinearLayout root, to a CardView, a ShapedImageView and a
 * text view. The inflate overloads create the tree and hand its root to bind. bind resolves the
 * three children by id, in order, and returns a binding only when all are present. Otherwise it
 * throws a NullPointerException whose message carries the resource name of the first missing id.
 */
package net.telrario.officereader.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import net.telrario.common.views.ShapedImageView;
import net.telrario.officereader.R;

@SuppressWarnings("ALL")
public final class FgThumbnailsItemBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final CardView fgThumbnailsItemCardview;

  @NonNull
  public final ShapedImageView fgThumbnailsItemIv;

  @NonNull
  public final AppCompatTextView fgThumbnailsItemPageNumber;

  private FgThumbnailsItemBinding(@NonNull LinearLayout rootView,
      @NonNull CardView fgThumbnailsItemCardview, @NonNull ShapedImageView fgThumbnailsItemIv,
      @NonNull AppCompatTextView fgThumbnailsItemPageNumber) {
    this.rootView = rootView;
    this.fgThumbnailsItemCardview = fgThumbnailsItemCardview;
    this.fgThumbnailsItemIv = fgThumbnailsItemIv;
    this.fgThumbnailsItemPageNumber = fgThumbnailsItemPageNumber;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * No parent is given, so the root's layout_ attributes from XML are not applied until it is
   * added to a container.
   */
  @NonNull
  public static FgThumbnailsItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * The inflater is kept from attaching so it returns the item root, not parent, for bind to cast.
   * A parent, if supplied, still sets layout parameters. attachToParent true requires a non-null
   * parent.
   */
  @SuppressWarnings("InlinedApi")
  @NonNull
  public static FgThumbnailsItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fg_thumbnails_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @SuppressWarnings("ReassignedVariable")
  @NonNull
  public static FgThumbnailsItemBinding bind(@NonNull View rootView) {
    // id holds the view being looked up, so a missing one can be named in the exception.
    int id;
    // Each lookup searches every descendant of rootView, so a view nested inside another child is
    // still found. A break leaves id at the failing lookup: for example, a missing
    // fg_thumbnails_item_iv reports that id even though the card view was found.
    missingId: {
      id = R.id.fg_thumbnails_item_cardview;
      CardView fgThumbnailsItemCardview = ViewBindings.findChildViewById(rootView, id);
      if (fgThumbnailsItemCardview == null) {
        break missingId;
      }

      id = R.id.fg_thumbnails_item_iv;
      ShapedImageView fgThumbnailsItemIv = ViewBindings.findChildViewById(rootView, id);
      if (fgThumbnailsItemIv == null) {
        break missingId;
      }

      id = R.id.fg_thumbnails_item_page_number;
      // The generic lookup assigns straight to AppCompatTextView; a view with this id of another
      // class throws ClassCastException rather than being treated as missing.
      AppCompatTextView fgThumbnailsItemPageNumber = ViewBindings.findChildViewById(rootView, id);
      if (fgThumbnailsItemPageNumber == null) {
        break missingId;
      }

      // Reached only after all three lookups return views; the root must be a LinearLayout for
      // this cast.
      return new FgThumbnailsItemBinding((LinearLayout) rootView, fgThumbnailsItemCardview,
          fgThumbnailsItemIv, fgThumbnailsItemPageNumber);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

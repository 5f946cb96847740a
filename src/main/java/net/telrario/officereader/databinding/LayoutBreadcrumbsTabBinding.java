/*
 * Holds typed references to the breadcrumb tab layout's root, card, arrow, home image and text
 * views. Both inflate methods inflate the layout and pass its root to bind. bind looks up each
 * child by ID and builds the binding only when all four are found; otherwise it throws with the
 * name of the first missing ID.
 */
package net.telrario.officereader.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ralderen.views.CustomCompatTextView;

import net.telrario.common.views.ShapedImageView;
import net.telrario.officereader.R;

@SuppressWarnings("all")
public final class LayoutBreadcrumbsTabBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final CardView cardview;

  @NonNull
  public final AppCompatImageView ivArrow;

  @NonNull
  public final ShapedImageView ivHome;

  @NonNull
  public final CustomCompatTextView tvContent;

  private LayoutBreadcrumbsTabBinding(@NonNull LinearLayout rootView, @NonNull CardView cardview,
      @NonNull AppCompatImageView ivArrow, @NonNull ShapedImageView ivHome,
      @NonNull CustomCompatTextView tvContent) {
    this.rootView = rootView;
    this.cardview = cardview;
    this.ivArrow = ivArrow;
    this.ivHome = ivHome;
    this.tvContent = tvContent;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutBreadcrumbsTabBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutBreadcrumbsTabBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here, so inflate returns the layout's own root rather than the
    // parent, which is what bind needs; attaching is done afterwards with addView.
    View root = inflater.inflate(R.layout.layout_breadcrumbs_tab, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutBreadcrumbsTabBinding bind(@NonNull View rootView) {
    int id;
    // Every lookup stores its ID in id first, so breaking out of this block leaves id naming the
    // view that was not found.
    missingId: {
      id = R.id.cardview;
      CardView cardview = ViewBindings.findChildViewById(rootView, id);
      if (cardview == null) {
        break missingId;
      }

      id = R.id.iv_arrow;
      AppCompatImageView ivArrow = ViewBindings.findChildViewById(rootView, id);
      if (ivArrow == null) {
        break missingId;
      }

      id = R.id.iv_home;
      ShapedImageView ivHome = ViewBindings.findChildViewById(rootView, id);
      if (ivHome == null) {
        break missingId;
      }

      id = R.id.tv_content;
      CustomCompatTextView tvContent = ViewBindings.findChildViewById(rootView, id);
      if (tvContent == null) {
        break missingId;
      }

      // The view passed to bind must be a LinearLayout; a root of any other type fails this cast.
      return new LayoutBreadcrumbsTabBinding((LinearLayout) rootView, cardview, ivArrow, ivHome,
          tvContent);
    }
    // getResourceName gives the package:type/entry form, so a missing arrow view ends the message
    // with id/iv_arrow.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

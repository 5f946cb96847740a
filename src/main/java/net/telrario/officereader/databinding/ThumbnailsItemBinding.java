/*
 * Holds typed references to the views of one thumbnail row: a LinearLayout root containing a card,
 * a shaped image, a page-number text, a selected-check image and a preview FrameLayout. Both
 * inflate overloads end in bind, which looks up the five child ids in order and returns a binding
 * only when all of them are found. Otherwise the first missing id's resource name goes to
 * Assertions.fail, and the method then returns null. Unlike the sheet binding, the root here is
 * stored only once, as rootView.
 */
package net.telrario.officereader.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatImageView;

import com.google.android.material.card.MaterialCardView;
import com.kennyc.bottomsheet.widget.CompatLineHeightTextView;

import net.telrario.common.views.ShapedImageView;
import net.telrario.officereader.R;

import unnamed.Assertions;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class ThumbnailsItemBinding implements ViewBinding {
    /**
     * The row root given to bind, cast from the view; getRoot returns it.
     */
    public final LinearLayout rootView;
    public final MaterialCardView itemCardview;
    public final ShapedImageView itemImageview;
    public final CompatLineHeightTextView itemPageNumber;
    public final AppCompatImageView itemSelectedCheck;
    public final FrameLayout thumbnailPreviewContainer;

    /**
     * Parameters map in order onto the fields: root, card, image, page number, check, preview
     * container.
     */
    public ThumbnailsItemBinding(
        LinearLayout linearLayout,
        MaterialCardView materialCardView,
        ShapedImageView shapedImageView,
        CompatLineHeightTextView compatLineHeightTextView,
        AppCompatImageView appCompatImageView,
        FrameLayout frameLayout
    ) {
        this.rootView = linearLayout;
        this.itemCardview = materialCardView;
        this.itemImageview = shapedImageView;
        this.itemPageNumber = compatLineHeightTextView;
        this.itemSelectedCheck = appCompatImageView;
        this.thumbnailPreviewContainer = frameLayout;
    }

    /**
     * Without a parent, layout attributes on the row root are not resolved against any container.
     */
    public static ThumbnailsItemBinding inflate(LayoutInflater layoutInflater) {
        return inflate(layoutInflater, null, false);
    }

    public static ThumbnailsItemBinding inflate(
        LayoutInflater layoutInflater,
        ViewGroup viewGroup,
        boolean attachToParent
    ) {
        // Inflated with attachToRoot false and added manually when attachToParent is true, so
        // viewGroup must be non-null then. bind always gets the row root.
        View root = layoutInflater.inflate(R.layout.thumbnails_item, viewGroup, false);
        if (attachToParent) {
            viewGroup.addView(root);
        }
        return bind(root);
    }

    public static ThumbnailsItemBinding bind(View view) {
        // i tracks the id currently being looked up; for example, if item_selected_check is the
        // first absent view, its resource name, not item_cardview's, appears in the failure
        // message.
        int i = R.id.item_cardview;
        MaterialCardView materialCardView = (MaterialCardView) ViewBindings.findChildViewById(view, i);
        if (materialCardView != null) {
            i = R.id.item_imageview;
            ShapedImageView shapedImageView = (ShapedImageView) ViewBindings.findChildViewById(view, i);
            if (shapedImageView != null) {
                i = R.id.item_page_number;
                CompatLineHeightTextView compatLineHeightTextView = (CompatLineHeightTextView) ViewBindings.findChildViewById(view, i);
                if (compatLineHeightTextView != null) {
                    i = R.id.item_selected_check;
                    AppCompatImageView appCompatImageView = (AppCompatImageView) ViewBindings.findChildViewById(view, i);
                    if (appCompatImageView != null) {
                        i = R.id.thumbnail_preview_container;
                        FrameLayout frameLayout = (FrameLayout) ViewBindings.findChildViewById(view, i);
                        if (frameLayout != null) {
                            // view is cast to LinearLayout only after all five lookups succeed, so
                            // a root of the wrong type shows up as a ClassCastException rather
                            // than a missing-id message.
                            return new ThumbnailsItemBinding((LinearLayout) view, materialCardView, shapedImageView, compatLineHeightTextView, appCompatImageView, frameLayout);
                        }
                    }
                }
            }
        }
        // Reached only when one of the five lookups returned null.
        Assertions.fail("Missing required view with ID: ".concat(view.getResources().getResourceName(i)));
        // null comes back only if Assertions.fail returns normally.
        return null;
    }

    @Override
    public LinearLayout getRoot() {
        return this.rootView;
    }
}

package net.telrario.officereader.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;
import com.kennyc.bottomsheet.widget.CompatLineHeightTextView;

import net.telrario.officereader.R;

import unnamed.Assertions;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

/**
 * Typed handles to the views of the thumbnails layout. rootView and thumbnailSheet are the same
 * LinearLayout, since bind passes the root for both.
 */
public final class ThumbnailsBinding implements ViewBinding {
    public final LinearLayout rootView;
    public final RecyclerView recyclerview;
    public final MaterialButton thumbnailClose;
    public final LinearLayout thumbnailExportActions;
    public final MaterialCardView thumbnailHandle;
    public final MaterialButton thumbnailSavePdf;
    public final MaterialButton thumbnailSelectAll;
    public final MaterialButton thumbnailSelectPages;
    public final LinearLayout thumbnailSheet;
    public final CompatLineHeightTextView thumbnailSummary;
    public final CompatLineHeightTextView titleView;

    /**
     * Arguments are positional. The four MaterialButtons and the two text views share types, so
     * their order is kept only by bind.
     */
    public ThumbnailsBinding(
        LinearLayout linearLayout,
        RecyclerView recyclerView,
        MaterialButton materialButton,
        LinearLayout linearLayout2,
        MaterialCardView materialCardView,
        MaterialButton materialButton2,
        MaterialButton materialButton3,
        MaterialButton materialButton4,
        LinearLayout linearLayout3,
        CompatLineHeightTextView compatLineHeightTextView,
        CompatLineHeightTextView compatLineHeightTextView2
    ) {
        this.rootView = linearLayout;
        this.recyclerview = recyclerView;
        this.thumbnailClose = materialButton;
        this.thumbnailExportActions = linearLayout2;
        this.thumbnailHandle = materialCardView;
        this.thumbnailSavePdf = materialButton2;
        this.thumbnailSelectAll = materialButton3;
        this.thumbnailSelectPages = materialButton4;
        this.thumbnailSheet = linearLayout3;
        this.thumbnailSummary = compatLineHeightTextView;
        this.titleView = compatLineHeightTextView2;
    }

    public static ThumbnailsBinding inflate(LayoutInflater layoutInflater) {
        return inflate(layoutInflater, null, false);
    }

    public static ThumbnailsBinding inflate(
        LayoutInflater layoutInflater,
        ViewGroup viewGroup,
        boolean attachToParent
    ) {
        // Inflated unattached and added by hand so bind receives the layout's root, not viewGroup.
        // viewGroup must be non-null when attachToParent is true.
        View inflate = layoutInflater.inflate(R.layout.thumbnails, viewGroup, false);
        if (attachToParent) {
            viewGroup.addView(inflate);
        }
        return bind(inflate);
    }

    public static ThumbnailsBinding bind(View view) {
        // Lookups run in a fixed order and stop at the first miss. i always names the view
        // currently being sought.
        int i = R.id.recyclerview;
        RecyclerView recyclerView = (RecyclerView) ViewBindings.findChildViewById(view, i);
        if (recyclerView != null) {
            i = R.id.thumbnail_close;
            MaterialButton materialButton = (MaterialButton) ViewBindings.findChildViewById(view, i);
            if (materialButton != null) {
                i = R.id.thumbnail_export_actions;
                LinearLayout linearLayout = (LinearLayout) ViewBindings.findChildViewById(view, i);
                if (linearLayout != null) {
                    i = R.id.thumbnail_handle;
                    MaterialCardView materialCardView = (MaterialCardView) ViewBindings.findChildViewById(view, i);
                    if (materialCardView != null) {
                        i = R.id.thumbnail_save_pdf;
                        MaterialButton materialButton2 = (MaterialButton) ViewBindings.findChildViewById(view, i);
                        if (materialButton2 != null) {
                            i = R.id.thumbnail_select_all;
                            MaterialButton materialButton3 = (MaterialButton) ViewBindings.findChildViewById(view, i);
                            if (materialButton3 != null) {
                                i = R.id.thumbnail_select_pages;
                                MaterialButton materialButton4 = (MaterialButton) ViewBindings.findChildViewById(view, i);
                                if (materialButton4 != null) {
                                    // The root is cast rather than looked up, so the layout's
                                    // outermost element must be a LinearLayout.
                                    LinearLayout linearLayout2 = (LinearLayout) view;
                                    i = R.id.thumbnail_summary;
                                    CompatLineHeightTextView findViewById = (CompatLineHeightTextView) ViewBindings.findChildViewById(view, i);
                                    if (findViewById != null) {
                                        i = R.id.title_view;
                                        CompatLineHeightTextView findViewById2 = (CompatLineHeightTextView) ViewBindings.findChildViewById(view, i);
                                        if (findViewById2 != null) {
                                            return new ThumbnailsBinding(linearLayout2, recyclerView, materialButton, linearLayout, materialCardView, materialButton2, materialButton3, materialButton4, linearLayout2, findViewById, findViewById2);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // i holds the ID whose lookup returned null. For example, it is title_view when that is
        // the only view absent.
        Assertions.fail("Missing required view with ID: ".concat(view.getResources().getResourceName(i)));
        return null;
    }

    @Override
    public LinearLayout getRoot() {
        return this.rootView;
    }
}

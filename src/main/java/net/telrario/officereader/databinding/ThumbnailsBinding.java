/*
 * Holds typed references to the views of the thumbnails layout: a root LinearLayout sheet that
 * contains a RecyclerView, summary and title texts, a handle card, and close, select-all,
 * select-pages and save-PDF buttons, with some of them inside an export-actions row. Both inflate
 * overloads end in bind, and callers can also hand an existing root straight to bind. bind looks
 * up each child id in a fixed order and builds the binding only when every one is found. If a
 * lookup fails, the resource name of that first missing id goes to Assertions.fail, and the method
 * then returns null.
 */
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

public final class ThumbnailsBinding implements ViewBinding {
    /**
     * Same object as thumbnailSheet, because bind passes the cast root view for both parameters.
     */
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
     * Stores each reference exactly as given, with no null checks; bind is the path that makes
     * sure every view is present before calling this.
     */
    public ThumbnailsBinding(
        LinearLayout rootView,
        RecyclerView recyclerview,
        MaterialButton thumbnailClose,
        LinearLayout thumbnailExportActions,
        MaterialCardView thumbnailHandle,
        MaterialButton thumbnailSavePdf,
        MaterialButton thumbnailSelectAll,
        MaterialButton thumbnailSelectPages,
        LinearLayout thumbnailSheet,
        CompatLineHeightTextView thumbnailSummary,
        CompatLineHeightTextView titleView
    ) {
        this.rootView = rootView;
        this.recyclerview = recyclerview;
        this.thumbnailClose = thumbnailClose;
        this.thumbnailExportActions = thumbnailExportActions;
        this.thumbnailHandle = thumbnailHandle;
        this.thumbnailSavePdf = thumbnailSavePdf;
        this.thumbnailSelectAll = thumbnailSelectAll;
        this.thumbnailSelectPages = thumbnailSelectPages;
        this.thumbnailSheet = thumbnailSheet;
        this.thumbnailSummary = thumbnailSummary;
        this.titleView = titleView;
    }

    /**
     * Inflates with no parent, so layout attributes on the root are not resolved against a
     * container and nothing is attached.
     */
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
        View root = layoutInflater.inflate(R.layout.thumbnails, viewGroup, false);
        if (attachToParent) {
            viewGroup.addView(root);
        }
        return bind(root);
    }

    public static ThumbnailsBinding bind(View view) {
        // i always holds the id of the most recent lookup, so the failure message names the view
        // that was actually missing; e.g. if thumbnail_handle is absent, the message carries
        // R.id.thumbnail_handle's name even though the three lookups before it succeeded.
        int i = R.id.recyclerview;
        RecyclerView recyclerview = (RecyclerView) ViewBindings.findChildViewById(view, i);
        if (recyclerview != null) {
            i = R.id.thumbnail_close;
            MaterialButton thumbnailClose = (MaterialButton) ViewBindings.findChildViewById(view, i);
            if (thumbnailClose != null) {
                i = R.id.thumbnail_export_actions;
                LinearLayout thumbnailExportActions = (LinearLayout) ViewBindings.findChildViewById(view, i);
                if (thumbnailExportActions != null) {
                    i = R.id.thumbnail_handle;
                    MaterialCardView thumbnailHandle = (MaterialCardView) ViewBindings.findChildViewById(view, i);
                    if (thumbnailHandle != null) {
                        i = R.id.thumbnail_save_pdf;
                        MaterialButton thumbnailSavePdf = (MaterialButton) ViewBindings.findChildViewById(view, i);
                        if (thumbnailSavePdf != null) {
                            i = R.id.thumbnail_select_all;
                            MaterialButton thumbnailSelectAll = (MaterialButton) ViewBindings.findChildViewById(view, i);
                            if (thumbnailSelectAll != null) {
                                i = R.id.thumbnail_select_pages;
                                MaterialButton thumbnailSelectPages = (MaterialButton) ViewBindings.findChildViewById(view, i);
                                if (thumbnailSelectPages != null) {
                                    // The sheet is the root itself rather than a looked-up child,
                                    // so there is no null check here; a root that is not a
                                    // LinearLayout fails at this cast with a ClassCastException
                                    // instead of a missing-id message.
                                    LinearLayout thumbnailSheet = (LinearLayout) view;
                                    i = R.id.thumbnail_summary;
                                    CompatLineHeightTextView thumbnailSummary = (CompatLineHeightTextView) ViewBindings.findChildViewById(view, i);
                                    if (thumbnailSummary != null) {
                                        i = R.id.title_view;
                                        CompatLineHeightTextView titleView = (CompatLineHeightTextView) ViewBindings.findChildViewById(view, i);
                                        if (titleView != null) {
                                            return new ThumbnailsBinding(thumbnailSheet, recyclerview, thumbnailClose, thumbnailExportActions, thumbnailHandle, thumbnailSavePdf, thumbnailSelectAll, thumbnailSelectPages, thumbnailSheet, thumbnailSummary, titleView);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // Reached only when one of the nine lookups returned null; getResourceName turns i into
        // its full package:type/entry name for the message.
        Assertions.fail("Missing required view with ID: ".concat(view.getResources().getResourceName(i)));
        // Returned only if Assertions.fail comes back normally, so callers get null rather than a
        // partly filled binding.
        return null;
    }

    @Override
    public LinearLayout getRoot() {
        // Returns the same view that bind received, which the caller adds to a window or
        // container.
        return this.rootView;
    }
}

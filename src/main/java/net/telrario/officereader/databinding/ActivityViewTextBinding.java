/*
 * Gives typed access to the views of the activity_view_text layout: app bar, footer and loading
 * bindings, a TextReadingRecyclerView, and an inner reader surface. inflate creates the tree and
 * delegates to bind. bind checks five required children in a fixed order and builds the binding
 * only when all are present; otherwise it reports the first missing ID.
 */
package net.telrario.officereader.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.ConstraintLayout;

import net.telrario.officereader.R;
import net.telrario.officereader.ui.text.TextReadingRecyclerView;

import unnamed.FlagLogger;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class ActivityViewTextBinding implements ViewBinding {
    public final CmAppbarViewerBinding appbar;

    public final FooterViewMarkdownBinding bottomButtons;

    public final TextReadingRecyclerView largeTextList;

    public final CmLoadingViewBinding loadingLayout;

    /**
     * A ConstraintLayout nested under the root, found by ID reader_surface. It is a separate view
     * from rootView even though both have the same type.
     */
    public final ConstraintLayout readerSurface;

    public final ConstraintLayout rootView;

    public ActivityViewTextBinding(ConstraintLayout rootView,
            CmAppbarViewerBinding appbar, FooterViewMarkdownBinding bottomButtons,
            TextReadingRecyclerView largeTextList,
            CmLoadingViewBinding loadingLayout, ConstraintLayout readerSurface) {
        this.rootView = rootView;
        this.appbar = appbar;
        this.bottomButtons = bottomButtons;
        this.largeTextList = largeTextList;
        this.loadingLayout = loadingLayout;
        this.readerSurface = readerSurface;
    }

    @Override
    public ConstraintLayout getRoot() {
        return rootView;
    }

    public static ActivityViewTextBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static ActivityViewTextBinding inflate(LayoutInflater inflater,
            ViewGroup parent, boolean attachToParent) {
        View view = inflater.inflate(R.layout.activity_view_text, parent, false);
        if (attachToParent) {
            parent.addView(view);
        }
        return bind(view);
    }

    /**
     * The lookups run in the order appbar, bottom_buttons, large_text_list, loading_layout,
     * reader_surface. Each one runs only if the previous one succeeded, so the first missing ID
     * ends the search. The list and the surface are cast to their concrete classes, so a different
     * class under those IDs throws ClassCastException instead of returning null.
     */
    public static ActivityViewTextBinding bind(View rootView) {
        int id;
        id = R.id.appbar;
        View appbar = ViewBindings.findChildViewById(rootView, id);
        if (appbar != null) {
            CmAppbarViewerBinding binding_appbar = CmAppbarViewerBinding.bind(appbar);
            id = R.id.bottom_buttons;
            View bottomButtons = ViewBindings.findChildViewById(rootView, id);
            if (bottomButtons != null) {
                FooterViewMarkdownBinding binding_bottomButtons = FooterViewMarkdownBinding.bind(bottomButtons);
                id = R.id.large_text_list;
                TextReadingRecyclerView largeTextList = (TextReadingRecyclerView) ViewBindings.findChildViewById(rootView, id);
                if (largeTextList != null) {
                    id = R.id.loading_layout;
                    View loadingLayout = ViewBindings.findChildViewById(rootView, id);
                    if (loadingLayout != null) {
                        CmLoadingViewBinding binding_loadingLayout = CmLoadingViewBinding.bind(loadingLayout);
                        id = R.id.reader_surface;
                        ConstraintLayout readerSurface = (ConstraintLayout) ViewBindings.findChildViewById(rootView, id);
                        if (readerSurface != null) {
                            // The root is cast to ConstraintLayout, so the layout's top-level
                            // element must be one.
                            return new ActivityViewTextBinding((ConstraintLayout) rootView, binding_appbar, binding_bottomButtons, largeTextList, binding_loadingLayout, readerSurface);
                        }
                    }
                }
            }
        }
        // id holds the last ID tried, which is the missing one. For example, if only
        // reader_surface is absent, the message names reader_surface. A NullPointerException
        // follows the report.
        String missingId = rootView.getResources().getResourceName(id);
        FlagLogger.report("Missing required view with ID: ".concat(missingId));
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}

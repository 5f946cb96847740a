/*
 * Binds the cm_appbar_viewer layout shared by the viewers: an AppBarLayout holding the toolbar and
 * the document search view laid over it.
 */
package net.telrario.officereader.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ferfalk.simplesearchview.SimpleSearchView;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.MaterialToolbar;

import net.telrario.officereader.R;

import unnamed.FlagLogger;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

/**
 * The constructor is public and the fields carry no nullness annotations, so instances can also be
 * built without bind.
 */
public final class CmAppbarViewerBinding implements ViewBinding {
    public final AppBarLayout rootView;

    public final SimpleSearchView searchview;

    public final MaterialToolbar toolbar;

    public CmAppbarViewerBinding(AppBarLayout rootView, SimpleSearchView searchview,
            MaterialToolbar toolbar) {
        this.rootView = rootView;
        this.searchview = searchview;
        this.toolbar = toolbar;
    }

    @Override
    public AppBarLayout getRoot() {
        return rootView;
    }

    public static CmAppbarViewerBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static CmAppbarViewerBinding inflate(LayoutInflater inflater,
            ViewGroup parent, boolean attachToParent) {
        View view = inflater.inflate(R.layout.cm_appbar_viewer, parent, false);
        if (attachToParent) {
            parent.addView(view);
        }
        return bind(view);
    }

    /**
     * The labelled block lets each failed lookup break out with id set to the missing view,
     * instead of nesting. Falling out of the block is the only way to reach the failure lines.
     */
    public static CmAppbarViewerBinding bind(View rootView) {
        int id;
        missingId: {
            id = R.id.searchview;
            // searchview is checked before toolbar, so when both are missing the message names the
            // searchview id.
            SimpleSearchView searchview = (SimpleSearchView) ViewBindings.findChildViewById(rootView, id);
            if (searchview == null) {
                break missingId;
            }
            id = R.id.toolbar;
            MaterialToolbar toolbar = (MaterialToolbar) ViewBindings.findChildViewById(rootView, id);
            if (toolbar == null) {
                break missingId;
            }
            // Reached only when both lookups succeeded. The root must be an AppBarLayout or the
            // cast throws.
            return new CmAppbarViewerBinding((AppBarLayout) rootView, searchview, toolbar);
        }
        // The same message goes first to FlagLogger.report and then into the NullPointerException,
        // so the report is made before bind exits by throwing.
        String missingId = rootView.getResources().getResourceName(id);
        FlagLogger.report("Missing required view with ID: ".concat(missingId));
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}

/*
 * Binds the breadcrumbs_container layout, a FrameLayout that holds one RecyclerView, and builds
 * the binding only when that list is found under ID recyclerView. inflate creates the tree and
 * then calls bind.
 */
package net.telrario.officereader.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

import net.telrario.officereader.R;

import unnamed.FlagLogger;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class BreadcrumbsContainerBinding implements ViewBinding {
    public final FrameLayout rootView;

    public final RecyclerView recyclerView;

    public BreadcrumbsContainerBinding(FrameLayout rootView,
            RecyclerView recyclerView) {
        this.rootView = rootView;
        this.recyclerView = recyclerView;
    }

    @Override
    public FrameLayout getRoot() {
        return rootView;
    }

    public static BreadcrumbsContainerBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static BreadcrumbsContainerBinding inflate(LayoutInflater inflater,
            ViewGroup parent, boolean attachToParent) {
        // Inflated unattached so this view is returned. The parent gets it only when
        // attachToParent is true.
        View view = inflater.inflate(R.layout.breadcrumbs_container, parent, false);
        if (attachToParent) {
            parent.addView(view);
        }
        return bind(view);
    }

    public static BreadcrumbsContainerBinding bind(View rootView) {
        int id;
        id = R.id.recyclerView;
        RecyclerView recyclerView = (RecyclerView) ViewBindings.findChildViewById(rootView, id);
        if (recyclerView != null) {
            return new BreadcrumbsContainerBinding((FrameLayout) rootView, recyclerView);
        }
        // There is only one lookup here, so this message always names recyclerView, and bind
        // throws after the report.
        String missingId = rootView.getResources().getResourceName(id);
        FlagLogger.report("Missing required view with ID: ".concat(missingId));
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}

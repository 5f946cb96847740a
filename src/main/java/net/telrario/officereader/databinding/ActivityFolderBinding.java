/*
 * Gives typed access to the views of the activity_folder layout: an app bar, a BreadCrumbsView, a
 * RelativeLayout container and a toolbar under a CoordinatorLayout root. Both inflate overloads
 * build the view tree and pass it to bind. bind looks up each required child by ID and builds the
 * binding only when all four are found. Otherwise it throws NullPointerException, so callers never
 * receive a null result.
 */
package net.telrario.officereader.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.MaterialToolbar;

import net.telrario.officereader.R;
import net.telrario.officereader.files.widget.BreadCrumbsView;

import androidx.viewbinding.ViewBindings;
import unnamed.FlagLogger;
import androidx.viewbinding.ViewBinding;

public final class ActivityFolderBinding implements ViewBinding {
    @NonNull
    public final CoordinatorLayout rootView;

    @NonNull
    public final AppBarLayout appbar;

    @NonNull
    public final BreadCrumbsView breadCrumbsView;

    @NonNull
    public final RelativeLayout container;

    @NonNull
    public final MaterialToolbar toolbar;

    public ActivityFolderBinding(@NonNull CoordinatorLayout rootView,
            @NonNull AppBarLayout appbar, @NonNull BreadCrumbsView breadCrumbsView,
            @NonNull RelativeLayout container, @NonNull MaterialToolbar toolbar) {
        this.rootView = rootView;
        this.appbar = appbar;
        this.breadCrumbsView = breadCrumbsView;
        this.container = container;
        this.toolbar = toolbar;
    }

    @Override
    @NonNull
    public CoordinatorLayout getRoot() {
        return rootView;
    }

    public static ActivityFolderBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static ActivityFolderBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Passing parent with attach set to false lets the inflater take layout parameters from
        // parent while leaving attachment to the addView call below. A true attachToParent
        // therefore needs a non-null parent.
        View root = inflater.inflate(R.layout.activity_folder, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static ActivityFolderBinding bind(@NonNull View rootView) {
        int id;
        // Each step stores its ID in id before searching, so a break out of this labeled block
        // leaves id naming the first view not found. For example, a layout lacking only the
        // toolbar breaks at the last check with id equal to R.id.toolbar.
        missingId: {
            id = R.id.appbar;
            AppBarLayout appbar = (AppBarLayout) ViewBindings.findChildViewById(rootView, id);
            if (appbar == null) {
                break missingId;
            }

            id = R.id.bread_crumbs_view;
            BreadCrumbsView breadCrumbsView = (BreadCrumbsView) ViewBindings.findChildViewById(rootView, id);
            if (breadCrumbsView == null) {
                break missingId;
            }

            id = R.id.container;
            RelativeLayout container = (RelativeLayout) ViewBindings.findChildViewById(rootView, id);
            if (container == null) {
                break missingId;
            }

            id = R.id.toolbar;
            MaterialToolbar toolbar = (MaterialToolbar) ViewBindings.findChildViewById(rootView, id);
            if (toolbar == null) {
                break missingId;
            }

            // The root is cast without a check, so bind requires rootView itself to be a
            // CoordinatorLayout.
            return new ActivityFolderBinding((CoordinatorLayout) rootView, appbar,
                    breadCrumbsView, container, toolbar);
        }
        // This is reached only through a break. The resource name of the missing ID goes into the
        // message given to FlagLogger.log, and no binding is built.
        String missingId = rootView.getResources().getResourceName(id);
        FlagLogger.log("Missing required view with ID: ".concat(missingId));
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}

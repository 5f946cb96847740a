/*
 * Binds the activity_search layout under a CoordinatorLayout root: an included search app bar, an
 * image shown for empty results with its FrameLayout container, a RecyclerView and a
 * SwipeRefreshLayout. Either inflate overload feeds the new tree to bind. bind checks the five
 * required children in order and wraps the app bar view in a CmAppbarSearchBinding. It builds the
 * binding only when all five are present; otherwise it logs the first missing ID and throws
 * NullPointerException.
 */
package net.telrario.officereader.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import net.telrario.officereader.R;

import androidx.viewbinding.ViewBindings;
import unnamed.FlagLogger;
import androidx.viewbinding.ViewBinding;

public final class ActivitySearchBinding implements ViewBinding {
    @NonNull
    public final CoordinatorLayout rootView;

    /**
     * This is a nested binding for the app bar subtree, not a bare view.
     */
    @NonNull
    public final CmAppbarSearchBinding appbar;

    /**
     * Both the empty-state image and its container are required. A layout holding only one of them
     * makes bind throw.
     */
    @NonNull
    public final AppCompatImageView emptyView;

    @NonNull
    public final FrameLayout emptyViewContainer;

    @NonNull
    public final RecyclerView recyclerview;

    @NonNull
    public final SwipeRefreshLayout refreshLayout;

    public ActivitySearchBinding(@NonNull CoordinatorLayout rootView,
            @NonNull CmAppbarSearchBinding appbar, @NonNull AppCompatImageView emptyView,
            @NonNull FrameLayout emptyViewContainer, @NonNull RecyclerView recyclerview,
            @NonNull SwipeRefreshLayout refreshLayout) {
        this.rootView = rootView;
        this.appbar = appbar;
        this.emptyView = emptyView;
        this.emptyViewContainer = emptyViewContainer;
        this.recyclerview = recyclerview;
        this.refreshLayout = refreshLayout;
    }

    @Override
    @NonNull
    public CoordinatorLayout getRoot() {
        return rootView;
    }

    public static ActivitySearchBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static ActivitySearchBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // The parent is used here only for layout parameters. Attaching happens separately, and it
        // requires a non-null parent when attachToParent is true.
        View root = inflater.inflate(R.layout.activity_search, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static ActivitySearchBinding bind(@NonNull View rootView) {
        int id;
        // A break from this labeled block skips the constructor and jumps to the logging below.
        // Because id is assigned before every lookup, it names the view whose search returned
        // null.
        missingId: {
            id = R.id.appbar;
            View appbar = ViewBindings.findChildViewById(rootView, id);
            if (appbar == null) {
                break missingId;
            }
            // The nested binding is created right after its view is found. If a later lookup
            // fails, this binding is dropped.
            CmAppbarSearchBinding binding_appbar = CmAppbarSearchBinding.bind(appbar);

            id = R.id.empty_view;
            AppCompatImageView emptyView = (AppCompatImageView) ViewBindings.findChildViewById(rootView, id);
            if (emptyView == null) {
                break missingId;
            }

            id = R.id.empty_view_container;
            FrameLayout emptyViewContainer = (FrameLayout) ViewBindings.findChildViewById(rootView, id);
            if (emptyViewContainer == null) {
                break missingId;
            }

            id = R.id.recyclerview;
            RecyclerView recyclerview = (RecyclerView) ViewBindings.findChildViewById(rootView, id);
            if (recyclerview == null) {
                break missingId;
            }

            // The refresh layout is the last check, so it is reported only when the four earlier
            // views were all found.
            id = R.id.refresh_layout;
            SwipeRefreshLayout refreshLayout = (SwipeRefreshLayout) ViewBindings.findChildViewById(rootView, id);
            if (refreshLayout == null) {
                break missingId;
            }

            // The root is cast unchecked, so rootView must be a CoordinatorLayout.
            return new ActivitySearchBinding((CoordinatorLayout) rootView, binding_appbar,
                    emptyView, emptyViewContainer, recyclerview, refreshLayout);
        }
        // For example, a layout without R.id.recyclerview reaches this point with id set to that
        // value, and its resource name is logged before bind throws.
        String missingId = rootView.getResources().getResourceName(id);
        FlagLogger.log("Missing required view with ID: ".concat(missingId));
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}

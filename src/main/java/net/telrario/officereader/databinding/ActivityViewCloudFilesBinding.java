/*
 * Binds the activity_view_cloud_files layout: a ConstraintLayout root holding a viewer app bar, a
 * background view, an included loading layout and a NestedScrollWebView. inflate creates the tree
 * and hands it to bind. bind looks up the four children in order and wraps the app bar and loading
 * views in their own nested bindings. It constructs the result only when all four are present.
 * Otherwise it logs the first missing ID and throws NullPointerException.
 */
package net.telrario.officereader.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import net.telrario.common.views.NestedScrollWebView;
import net.telrario.officereader.R;

import androidx.viewbinding.ViewBindings;
import unnamed.FlagLogger;
import androidx.viewbinding.ViewBinding;

public final class ActivityViewCloudFilesBinding implements ViewBinding {
    @NonNull
    public final ConstraintLayout rootView;

    @NonNull
    public final CmAppbarViewerBinding appbar;

    /**
     * This is kept as a plain View, and bind does not cast it, so any view type carrying this ID
     * satisfies the lookup.
     */
    @NonNull
    public final View cloudFilesNavigationBarBackground;

    /**
     * This is a nested binding made from the view found under R.id.loading_layout.
     */
    @NonNull
    public final CmLoadingViewBinding loadingLayout;

    @NonNull
    public final NestedScrollWebView webView;

    public ActivityViewCloudFilesBinding(@NonNull ConstraintLayout rootView,
            @NonNull CmAppbarViewerBinding appbar,
            @NonNull View cloudFilesNavigationBarBackground,
            @NonNull CmLoadingViewBinding loadingLayout, @NonNull NestedScrollWebView webView) {
        this.rootView = rootView;
        this.appbar = appbar;
        this.cloudFilesNavigationBarBackground = cloudFilesNavigationBarBackground;
        this.loadingLayout = loadingLayout;
        this.webView = webView;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    public static ActivityViewCloudFilesBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static ActivityViewCloudFilesBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Parent supplies layout parameters without attaching. When attachToParent is true, parent
        // must be non-null for addView to succeed.
        View root = inflater.inflate(R.layout.activity_view_cloud_files, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static ActivityViewCloudFilesBinding bind(@NonNull View rootView) {
        int id;
        // id is reassigned before each search, so after a break it identifies the first view that
        // was not found.
        missingId: {
            id = R.id.appbar;
            View appbar = ViewBindings.findChildViewById(rootView, id);
            if (appbar == null) {
                break missingId;
            }
            // Each nested binding is built as soon as its view is found, ahead of the remaining
            // lookups, and is discarded if a later view is missing.
            CmAppbarViewerBinding binding_appbar = CmAppbarViewerBinding.bind(appbar);

            id = R.id.cloud_files_navigation_bar_background;
            View cloudFilesNavigationBarBackground = ViewBindings.findChildViewById(rootView, id);
            if (cloudFilesNavigationBarBackground == null) {
                break missingId;
            }

            id = R.id.loading_layout;
            View loadingLayout = ViewBindings.findChildViewById(rootView, id);
            if (loadingLayout == null) {
                break missingId;
            }
            CmLoadingViewBinding binding_loadingLayout = CmLoadingViewBinding.bind(loadingLayout);

            id = R.id.web_view;
            // The web view is cast to NestedScrollWebView, so bind requires the view under
            // R.id.web_view to be that type.
            NestedScrollWebView webView = (NestedScrollWebView) ViewBindings.findChildViewById(rootView, id);
            if (webView == null) {
                break missingId;
            }

            // The root is cast unchecked to ConstraintLayout, which the rootView passed to bind
            // must be.
            return new ActivityViewCloudFilesBinding((ConstraintLayout) rootView, binding_appbar,
                    cloudFilesNavigationBarBackground, binding_loadingLayout, webView);
        }
        // This is reached only after a break. For example, if the background view is absent, id
        // holds R.id.cloud_files_navigation_bar_background here, and bind throws.
        String missingId = rootView.getResources().getResourceName(id);
        FlagLogger.log("Missing required view with ID: ".concat(missingId));
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}

/*
 * Gives typed access to the views of the activity_view_rtf layout. The app bar, the footer and the
 * loading panel are each wrapped in their own child binding, and the web view is held directly.
 * inflate builds the view tree and hands it to bind, or a caller can pass an already inflated tree
 * to bind directly. bind builds the object only when every required child is found.
 */
package net.telrario.officereader.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.ConstraintLayout;

import net.telrario.common.views.NestedScrollWebView;
import net.telrario.officereader.R;

import unnamed.FlagLogger;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class ActivityViewRtfBinding implements ViewBinding {
    /**
     * This is a child binding made from the view with ID appbar, not the raw view, so the views
     * inside the app bar are reached through its fields.
     */
    public final CmAppbarViewerBinding appbar;

    public final FooterViewMarkdownBinding bottomButtons;

    public final CmLoadingViewBinding loadingLayout;

    public final ConstraintLayout rootView;

    public final NestedScrollWebView webView;

    public ActivityViewRtfBinding(ConstraintLayout rootView,
            CmAppbarViewerBinding appbar, FooterViewMarkdownBinding bottomButtons,
            CmLoadingViewBinding loadingLayout, NestedScrollWebView webView) {
        this.rootView = rootView;
        this.appbar = appbar;
        this.bottomButtons = bottomButtons;
        this.loadingLayout = loadingLayout;
        this.webView = webView;
    }

    @Override
    public ConstraintLayout getRoot() {
        return rootView;
    }

    public static ActivityViewRtfBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static ActivityViewRtfBinding inflate(LayoutInflater inflater,
            ViewGroup parent, boolean attachToParent) {
        // The parent is passed with attachToRoot false, so it can supply layout parameters while
        // the inflated view itself is returned. Attaching is done separately below, which means
        // bind always receives the inflated root rather than the parent.
        View view = inflater.inflate(R.layout.activity_view_rtf, parent, false);
        if (attachToParent) {
            parent.addView(view);
        }
        return bind(view);
    }

    public static ActivityViewRtfBinding bind(View rootView) {
        int id;
        id = R.id.appbar;
        View appbar = ViewBindings.findChildViewById(rootView, id);
        if (appbar != null) {
            CmAppbarViewerBinding binding_appbar = CmAppbarViewerBinding.bind(appbar);
            id = R.id.bottom_buttons;
            View bottomButtons = ViewBindings.findChildViewById(rootView, id);
            if (bottomButtons != null) {
                FooterViewMarkdownBinding binding_bottomButtons = FooterViewMarkdownBinding.bind(bottomButtons);
                id = R.id.loading_layout;
                View loadingLayout = ViewBindings.findChildViewById(rootView, id);
                if (loadingLayout != null) {
                    CmLoadingViewBinding binding_loadingLayout = CmLoadingViewBinding.bind(loadingLayout);
                    id = R.id.web_view;
                    NestedScrollWebView webView = (NestedScrollWebView) ViewBindings.findChildViewById(rootView, id);
                    if (webView != null) {
                        return new ActivityViewRtfBinding((ConstraintLayout) rootView, binding_appbar, binding_bottomButtons, binding_loadingLayout, webView);
                    }
                }
            }
        }
        // Reached when any lookup returns null. At that point id still holds the ID that failed:
        // if appbar and bottom_buttons are found but loading_layout is not, the message names
        // loading_layout. The caller then gets an exception instead of a binding.
        String missingId = rootView.getResources().getResourceName(id);
        FlagLogger.report("Missing required view with ID: ".concat(missingId));
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}

/*
 * Binds the activity_view_cloud_office layout, whose only required child is a NestedScrollWebView
 * under a ConstraintLayout root. inflate builds the tree and passes it to bind. bind builds the
 * binding when the web view is found. If it is not found, bind logs that ID and throws
 * NullPointerException.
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

public final class ActivityViewCloudOfficeBinding implements ViewBinding {
    @NonNull
    public final ConstraintLayout rootView;

    @NonNull
    public final NestedScrollWebView webView;

    public ActivityViewCloudOfficeBinding(@NonNull ConstraintLayout rootView,
            @NonNull NestedScrollWebView webView) {
        this.rootView = rootView;
        this.webView = webView;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    public static ActivityViewCloudOfficeBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static ActivityViewCloudOfficeBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Parent is used for layout parameters only. With attachToParent true, parent must be
        // non-null, because the view is added to it afterwards.
        View root = inflater.inflate(R.layout.activity_view_cloud_office, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static ActivityViewCloudOfficeBinding bind(@NonNull View rootView) {
        int id;
        // With a single lookup, a break always means the web view was not found, so id equals
        // R.id.web_view at the logging step.
        missingId: {
            id = R.id.web_view;
            NestedScrollWebView webView = (NestedScrollWebView) ViewBindings.findChildViewById(rootView, id);
            if (webView == null) {
                break missingId;
            }

            // Both casts are unchecked. rootView must be a ConstraintLayout, and the child must be
            // a NestedScrollWebView.
            return new ActivityViewCloudOfficeBinding((ConstraintLayout) rootView, webView);
        }
        // On a break, the resource name for R.id.web_view is given to FlagLogger.log and bind
        // throws.
        String missingId = rootView.getResources().getResourceName(id);
        FlagLogger.log("Missing required view with ID: ".concat(missingId));
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}

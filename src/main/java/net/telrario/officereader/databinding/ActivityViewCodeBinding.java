/*
 * Binds the activity_view_code layout: a ConstraintLayout root holding a viewer app bar, a footer
 * of buttons, an included loading layout and a HighlightJsView. inflate creates the tree and
 * delegates to bind. bind checks the four children in order and turns three of them into nested
 * bindings. It returns a binding only when every child was found; the first missing ID is logged
 * and NullPointerException is thrown otherwise.
 */
package net.telrario.officereader.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.talmelia.highlightjs.HighlightJsView;

import net.telrario.officereader.R;

import androidx.viewbinding.ViewBindings;
import unnamed.FlagLogger;
import androidx.viewbinding.ViewBinding;

public final class ActivityViewCodeBinding implements ViewBinding {
    @NonNull
    public final ConstraintLayout rootView;

    /**
     * The app bar, footer and loading fields hold nested bindings built from the found views. Only
     * webView is a bare view.
     */
    @NonNull
    public final CmAppbarViewerBinding appbar;

    @NonNull
    public final FooterViewMarkdownBinding bottomButtons;

    @NonNull
    public final CmLoadingViewBinding loadingLayout;

    @NonNull
    public final HighlightJsView webView;

    public ActivityViewCodeBinding(@NonNull ConstraintLayout rootView,
            @NonNull CmAppbarViewerBinding appbar, @NonNull FooterViewMarkdownBinding bottomButtons,
            @NonNull CmLoadingViewBinding loadingLayout, @NonNull HighlightJsView webView) {
        this.rootView = rootView;
        this.appbar = appbar;
        this.bottomButtons = bottomButtons;
        this.loadingLayout = loadingLayout;
        this.webView = webView;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    public static ActivityViewCodeBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static ActivityViewCodeBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflating with attach false keeps parent's layout parameters. A true attachToParent
        // therefore needs a non-null parent for the addView step.
        View root = inflater.inflate(R.layout.activity_view_code, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static ActivityViewCodeBinding bind(@NonNull View rootView) {
        int id;
        // id is set before every lookup, so a break leaves it holding the ID of the first view
        // that was absent.
        missingId: {
            id = R.id.appbar;
            View appbar = ViewBindings.findChildViewById(rootView, id);
            if (appbar == null) {
                break missingId;
            }
            // Each nested binding is built right after its view is found. A failure in a later
            // lookup discards the ones already built.
            CmAppbarViewerBinding binding_appbar = CmAppbarViewerBinding.bind(appbar);

            id = R.id.bottom_buttons;
            View bottomButtons = ViewBindings.findChildViewById(rootView, id);
            if (bottomButtons == null) {
                break missingId;
            }
            FooterViewMarkdownBinding binding_bottomButtons = FooterViewMarkdownBinding.bind(bottomButtons);

            id = R.id.loading_layout;
            View loadingLayout = ViewBindings.findChildViewById(rootView, id);
            if (loadingLayout == null) {
                break missingId;
            }
            CmLoadingViewBinding binding_loadingLayout = CmLoadingViewBinding.bind(loadingLayout);

            id = R.id.web_view;
            // The cast requires the view under R.id.web_view to be a HighlightJsView.
            HighlightJsView webView = (HighlightJsView) ViewBindings.findChildViewById(rootView, id);
            if (webView == null) {
                break missingId;
            }

            // rootView is cast unchecked, so it must be a ConstraintLayout.
            return new ActivityViewCodeBinding((ConstraintLayout) rootView, binding_appbar,
                    binding_bottomButtons, binding_loadingLayout, webView);
        }
        // For example, a layout without R.id.bottom_buttons breaks after the app bar step with id
        // set to that value. Its resource name is logged and bind throws.
        String missingId = rootView.getResources().getResourceName(id);
        FlagLogger.log("Missing required view with ID: ".concat(missingId));
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}

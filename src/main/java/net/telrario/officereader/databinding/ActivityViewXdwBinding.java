/*
 * Gives typed access to the activity_view_xdw layout. The layout holds a web view, app bar and
 * loading bindings, and a PDF-style footer binding. It also holds a floating selection toolbar
 * with six action buttons and a speech status card with an icon and a text line. inflate creates
 * the tree and hands it to bind. bind resolves fourteen children one after another, and only if
 * all of them are found does it pass everything to the constructor. getRoot returns the
 * ConstraintLayout the tree was bound from.
 */
package net.telrario.officereader.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.material.card.MaterialCardView;

import net.telrario.common.views.NestedScrollWebView;
import net.telrario.common.views.ShapedImageView;
import net.telrario.officereader.R;

import unnamed.FlagLogger;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class ActivityViewXdwBinding implements ViewBinding {
    public final CmAppbarViewerBinding appbar;

    /**
     * Typed as FooterViewPdfBinding, unlike the markdown footer binding used by the RTF and text
     * screens, so this footer exposes different fields.
     */
    public final FooterViewPdfBinding bottomButtons;

    /**
     * This field and the five button fields after it are each bound from the btn ID of the same
     * name. All six are required: if any one is absent, bind throws for the whole screen.
     */
    public final ShapedImageView btnCopy;

    public final ShapedImageView btnDismissSelection;

    public final ShapedImageView btnReadAloud;

    public final ShapedImageView btnSelectPage;

    public final ShapedImageView btnTranslate;

    public final ShapedImageView btnWebSearch;

    /**
     * A child binding for the loading panel, built from the view with ID loading_layout.
     */
    public final CmLoadingViewBinding loadingLayout;

    /**
     * The status card, its icon and its text are held as three independent fields. bind looks up
     * the icon and text from rootView like every other child, not from inside the card.
     */
    public final MaterialCardView selectionSpeechStatus;

    public final AppCompatImageView selectionSpeechStatusIcon;

    public final TextView selectionSpeechStatusText;

    /**
     * The card found by ID selectionToolbar. The six btn fields are separate references and are
     * not reached through this card.
     */
    public final MaterialCardView selectionToolbar;

    public final ConstraintLayout rootView;

    public final NestedScrollWebView webView;

    /**
     * Stores the given references without checking them. bind is the path that ensures every
     * argument is non-null before this runs.
     */
    public ActivityViewXdwBinding(ConstraintLayout rootView,
            CmAppbarViewerBinding appbar, FooterViewPdfBinding bottomButtons,
            ShapedImageView btnCopy, ShapedImageView btnDismissSelection,
            ShapedImageView btnReadAloud, ShapedImageView btnSelectPage,
            ShapedImageView btnTranslate, ShapedImageView btnWebSearch,
            CmLoadingViewBinding loadingLayout,
            MaterialCardView selectionSpeechStatus,
            AppCompatImageView selectionSpeechStatusIcon,
            TextView selectionSpeechStatusText,
            MaterialCardView selectionToolbar, NestedScrollWebView webView) {
        this.rootView = rootView;
        this.appbar = appbar;
        this.bottomButtons = bottomButtons;
        this.btnCopy = btnCopy;
        this.btnDismissSelection = btnDismissSelection;
        this.btnReadAloud = btnReadAloud;
        this.btnSelectPage = btnSelectPage;
        this.btnTranslate = btnTranslate;
        this.btnWebSearch = btnWebSearch;
        this.loadingLayout = loadingLayout;
        this.selectionSpeechStatus = selectionSpeechStatus;
        this.selectionSpeechStatusIcon = selectionSpeechStatusIcon;
        this.selectionSpeechStatusText = selectionSpeechStatusText;
        this.selectionToolbar = selectionToolbar;
        this.webView = webView;
    }

    @Override
    public ConstraintLayout getRoot() {
        return rootView;
    }

    public static ActivityViewXdwBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static ActivityViewXdwBinding inflate(LayoutInflater inflater,
            ViewGroup parent, boolean attachToParent) {
        // Passing false lets the parent provide layout parameters while the inflated view is
        // returned. It is then attached by hand when requested.
        View view = inflater.inflate(R.layout.activity_view_xdw, parent, false);
        if (attachToParent) {
            parent.addView(view);
        }
        return bind(view);
    }

    /**
     * The lookup order is appbar, bottom_buttons, btnCopy, btnDismissSelection, btnReadAloud,
     * btnSelectPage, btnTranslate, btnWebSearch, loading_layout, the three selectionSpeechStatus
     * views, selectionToolbar, and web_view. Each nesting level runs only after the one before it
     * succeeds, so later IDs are never checked once one is missing. Each typed cast throws
     * ClassCastException if the view under that ID has a different class.
     */
    public static ActivityViewXdwBinding bind(View rootView) {
        int id;
        id = R.id.appbar;
        View appbar = ViewBindings.findChildViewById(rootView, id);
        if (appbar != null) {
            CmAppbarViewerBinding binding_appbar = CmAppbarViewerBinding.bind(appbar);
            id = R.id.bottom_buttons;
            View bottomButtons = ViewBindings.findChildViewById(rootView, id);
            if (bottomButtons != null) {
                FooterViewPdfBinding binding_bottomButtons = FooterViewPdfBinding.bind(bottomButtons);
                id = R.id.btnCopy;
                ShapedImageView btnCopy = (ShapedImageView) ViewBindings.findChildViewById(rootView, id);
                if (btnCopy != null) {
                    id = R.id.btnDismissSelection;
                    ShapedImageView btnDismissSelection = (ShapedImageView) ViewBindings.findChildViewById(rootView, id);
                    if (btnDismissSelection != null) {
                        id = R.id.btnReadAloud;
                        ShapedImageView btnReadAloud = (ShapedImageView) ViewBindings.findChildViewById(rootView, id);
                        if (btnReadAloud != null) {
                            id = R.id.btnSelectPage;
                            ShapedImageView btnSelectPage = (ShapedImageView) ViewBindings.findChildViewById(rootView, id);
                            if (btnSelectPage != null) {
                                id = R.id.btnTranslate;
                                ShapedImageView btnTranslate = (ShapedImageView) ViewBindings.findChildViewById(rootView, id);
                                if (btnTranslate != null) {
                                    id = R.id.btnWebSearch;
                                    ShapedImageView btnWebSearch = (ShapedImageView) ViewBindings.findChildViewById(rootView, id);
                                    if (btnWebSearch != null) {
                                        id = R.id.loading_layout;
                                        View loadingLayout = ViewBindings.findChildViewById(rootView, id);
                                        if (loadingLayout != null) {
                                            CmLoadingViewBinding binding_loadingLayout = CmLoadingViewBinding.bind(loadingLayout);
                                            id = R.id.selectionSpeechStatus;
                                            MaterialCardView selectionSpeechStatus = (MaterialCardView) ViewBindings.findChildViewById(rootView, id);
                                            if (selectionSpeechStatus != null) {
                                                id = R.id.selectionSpeechStatusIcon;
                                                AppCompatImageView selectionSpeechStatusIcon = (AppCompatImageView) ViewBindings.findChildViewById(rootView, id);
                                                if (selectionSpeechStatusIcon != null) {
                                                    id = R.id.selectionSpeechStatusText;
                                                    TextView selectionSpeechStatusText = (TextView) ViewBindings.findChildViewById(rootView, id);
                                                    if (selectionSpeechStatusText != null) {
                                                        id = R.id.selectionToolbar;
                                                        MaterialCardView selectionToolbar = (MaterialCardView) ViewBindings.findChildViewById(rootView, id);
                                                        if (selectionToolbar != null) {
                                                            id = R.id.web_view;
                                                            NestedScrollWebView webView = (NestedScrollWebView) ViewBindings.findChildViewById(rootView, id);
                                                            if (webView != null) {
                                                                // Reached only when all fourteen lookups succeed.
                                                                // The app bar, footer and loading entries are passed
                                                                // as child bindings, not raw views.
                                                                return new ActivityViewXdwBinding((ConstraintLayout) rootView, binding_appbar, binding_bottomButtons, btnCopy, btnDismissSelection, btnReadAloud, btnSelectPage, btnTranslate, btnWebSearch, binding_loadingLayout, selectionSpeechStatus, selectionSpeechStatusIcon, selectionSpeechStatusText, selectionToolbar, webView);
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // id was last set to the ID that failed. For example, if every button and the status card
        // are found but selectionSpeechStatusIcon is not, the message names
        // selectionSpeechStatusIcon. The caller then receives an exception, not null.
        String missingId = rootView.getResources().getResourceName(id);
        FlagLogger.report("Missing required view with ID: ".concat(missingId));
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}

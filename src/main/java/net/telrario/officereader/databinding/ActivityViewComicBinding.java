/*
 * Binds the activity_view_comic layout: a ConstraintLayout root holding a viewer app bar, a comic
 * footer, a RecyclerView of continuous pages, an included loading layout and a ViewPager2. inflate
 * builds the view tree and passes it to bind. bind looks up the five children in order and wraps
 * the app bar, footer and loading views in nested bindings. It returns the binding only when every
 * lookup succeeds; otherwise it logs the first missing ID and throws NullPointerException.
 */
package net.telrario.officereader.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import net.telrario.officereader.R;

import androidx.viewbinding.ViewBindings;
import unnamed.FlagLogger;
import androidx.viewbinding.ViewBinding;

public final class ActivityViewComicBinding implements ViewBinding {
    @NonNull
    public final ConstraintLayout rootView;

    @NonNull
    public final CmAppbarViewerBinding appbar;

    /**
     * This is a nested binding for the footer, typed as FooterViewComicBinding rather than the
     * code viewer's footer type.
     */
    @NonNull
    public final FooterViewComicBinding bottomButtons;

    /**
     * The RecyclerView and the ViewPager2 are both required. A layout holding only one of them
     * makes bind throw.
     */
    @NonNull
    public final RecyclerView comicContinuousPages;

    @NonNull
    public final CmLoadingViewBinding loadingLayout;

    @NonNull
    public final ViewPager2 viewPager;

    public ActivityViewComicBinding(@NonNull ConstraintLayout rootView,
            @NonNull CmAppbarViewerBinding appbar, @NonNull FooterViewComicBinding bottomButtons,
            @NonNull RecyclerView comicContinuousPages, @NonNull CmLoadingViewBinding loadingLayout,
            @NonNull ViewPager2 viewPager) {
        this.rootView = rootView;
        this.appbar = appbar;
        this.bottomButtons = bottomButtons;
        this.comicContinuousPages = comicContinuousPages;
        this.loadingLayout = loadingLayout;
        this.viewPager = viewPager;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    public static ActivityViewComicBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static ActivityViewComicBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // The parent lends its layout parameters here without attaching. When attachToParent is
        // true, parent must be non-null for the addView below.
        View root = inflater.inflate(R.layout.activity_view_comic, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static ActivityViewComicBinding bind(@NonNull View rootView) {
        int id;
        // Every step writes its ID to id before the search, so a break out of this block carries
        // the ID of the first missing view to the logging step.
        missingId: {
            id = R.id.appbar;
            View appbar = ViewBindings.findChildViewById(rootView, id);
            if (appbar == null) {
                break missingId;
            }
            CmAppbarViewerBinding binding_appbar = CmAppbarViewerBinding.bind(appbar);

            id = R.id.bottom_buttons;
            View bottomButtons = ViewBindings.findChildViewById(rootView, id);
            if (bottomButtons == null) {
                break missingId;
            }
            // The footer binding is built as soon as its view is found. If a later lookup fails,
            // it is dropped along with the app bar binding.
            FooterViewComicBinding binding_bottomButtons = FooterViewComicBinding.bind(bottomButtons);

            id = R.id.comic_continuous_pages;
            RecyclerView comicContinuousPages = (RecyclerView) ViewBindings.findChildViewById(rootView, id);
            if (comicContinuousPages == null) {
                break missingId;
            }

            id = R.id.loading_layout;
            View loadingLayout = ViewBindings.findChildViewById(rootView, id);
            if (loadingLayout == null) {
                break missingId;
            }
            CmLoadingViewBinding binding_loadingLayout = CmLoadingViewBinding.bind(loadingLayout);

            id = R.id.view_pager;
            // The view pager is checked last, so it is reported only when the four earlier
            // children were all present.
            ViewPager2 viewPager = (ViewPager2) ViewBindings.findChildViewById(rootView, id);
            if (viewPager == null) {
                break missingId;
            }

            // rootView is cast unchecked and must be a ConstraintLayout. The arguments follow the
            // field order.
            return new ActivityViewComicBinding((ConstraintLayout) rootView, binding_appbar,
                    binding_bottomButtons, comicContinuousPages, binding_loadingLayout, viewPager);
        }
        // For example, a layout without R.id.comic_continuous_pages reaches this point with id set
        // to that value. Its resource name is logged and bind throws.
        String missingId = rootView.getResources().getResourceName(id);
        FlagLogger.log("Missing required view with ID: ".concat(missingId));
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}

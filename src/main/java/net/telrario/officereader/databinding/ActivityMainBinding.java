/*
 * Binds the activity_main layout: a CoordinatorLayout root holding an included app bar, a bottom
 * navigation bar, four image buttons, a FrameLayout dock, a LinearLayout of tiles and a
 * ViewPager2. inflate builds the tree and delegates to bind. bind checks nine required views in a
 * fixed order and builds a nested CmAppbarBinding from the app bar view on the way. If any view is
 * missing, bind logs the first absent ID and throws NullPointerException instead of returning a
 * binding.
 */
package net.telrario.officereader.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import net.telrario.officereader.R;

import androidx.viewbinding.ViewBindings;
import unnamed.FlagLogger;
import androidx.viewbinding.ViewBinding;

public final class ActivityMainBinding implements ViewBinding {
    @NonNull
    public final CoordinatorLayout rootView;

    /**
     * Unlike the other fields, this holds a nested binding for the app bar subtree, made from the
     * view found under R.id.appbar, rather than the view itself.
     */
    @NonNull
    public final CmAppbarBinding appbar;

    @NonNull
    public final BottomNavigationView bottomNavigation;

    /**
     * The four image buttons are separate required views, each matched only by its own ID. The
     * absence of any one makes bind throw even if the others exist.
     */
    @NonNull
    public final AppCompatImageButton fab;

    @NonNull
    public final AppCompatImageButton fabCreateFile;

    @NonNull
    public final AppCompatImageButton fabOpenAd;

    @NonNull
    public final AppCompatImageButton fabScan;

    /**
     * These three fields and the view pager are stored as found, with no wrapping binding.
     */
    @NonNull
    public final FrameLayout fileActionDock;

    @NonNull
    public final LinearLayout homeActionTiles;

    @NonNull
    public final ViewPager2 viewpager;

    public ActivityMainBinding(@NonNull CoordinatorLayout rootView, @NonNull CmAppbarBinding appbar,
            @NonNull BottomNavigationView bottomNavigation, @NonNull AppCompatImageButton fab,
            @NonNull AppCompatImageButton fabCreateFile, @NonNull AppCompatImageButton fabOpenAd,
            @NonNull AppCompatImageButton fabScan, @NonNull FrameLayout fileActionDock,
            @NonNull LinearLayout homeActionTiles, @NonNull ViewPager2 viewpager) {
        this.rootView = rootView;
        this.appbar = appbar;
        this.bottomNavigation = bottomNavigation;
        this.fab = fab;
        this.fabCreateFile = fabCreateFile;
        this.fabOpenAd = fabOpenAd;
        this.fabScan = fabScan;
        this.fileActionDock = fileActionDock;
        this.homeActionTiles = homeActionTiles;
        this.viewpager = viewpager;
    }

    @Override
    @NonNull
    public CoordinatorLayout getRoot() {
        return rootView;
    }

    public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflating with attach false still uses parent for layout parameters, so a view added by
        // the following addView keeps them. A true attachToParent with a null parent fails at
        // addView.
        View root = inflater.inflate(R.layout.activity_main, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static ActivityMainBinding bind(@NonNull View rootView) {
        // id always holds the ID most recently searched for, and the labeled block relies on this
        // to report which lookup failed.
        int id;
        missingId: {
            id = R.id.appbar;
            // The app bar is fetched as a plain View with no cast, because only
            // CmAppbarBinding.bind consumes it.
            View appbar = ViewBindings.findChildViewById(rootView, id);
            if (appbar == null) {
                break missingId;
            }
            // The nested binding is built as soon as the app bar is found, before the other eight
            // lookups. If a later view is missing, this binding is discarded with the rest.
            CmAppbarBinding binding_appbar = CmAppbarBinding.bind(appbar);

            id = R.id.bottom_navigation;
            BottomNavigationView bottomNavigation = (BottomNavigationView) ViewBindings.findChildViewById(rootView, id);
            if (bottomNavigation == null) {
                break missingId;
            }

            id = R.id.fab;
            AppCompatImageButton fab = (AppCompatImageButton) ViewBindings.findChildViewById(rootView, id);
            if (fab == null) {
                break missingId;
            }

            id = R.id.fab_create_file;
            AppCompatImageButton fabCreateFile = (AppCompatImageButton) ViewBindings.findChildViewById(rootView, id);
            if (fabCreateFile == null) {
                break missingId;
            }

            id = R.id.fab_open_ad;
            AppCompatImageButton fabOpenAd = (AppCompatImageButton) ViewBindings.findChildViewById(rootView, id);
            if (fabOpenAd == null) {
                break missingId;
            }

            id = R.id.fab_scan;
            AppCompatImageButton fabScan = (AppCompatImageButton) ViewBindings.findChildViewById(rootView, id);
            if (fabScan == null) {
                break missingId;
            }

            id = R.id.file_action_dock;
            FrameLayout fileActionDock = (FrameLayout) ViewBindings.findChildViewById(rootView, id);
            if (fileActionDock == null) {
                break missingId;
            }

            id = R.id.home_action_tiles;
            LinearLayout homeActionTiles = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
            if (homeActionTiles == null) {
                break missingId;
            }

            // The view pager is checked last, so it is reported only when all eight earlier views
            // were present.
            id = R.id.viewpager;
            ViewPager2 viewpager = (ViewPager2) ViewBindings.findChildViewById(rootView, id);
            if (viewpager == null) {
                break missingId;
            }

            // Arguments follow field order, and the root is cast unchecked, which requires
            // rootView to be a CoordinatorLayout.
            return new ActivityMainBinding((CoordinatorLayout) rootView, binding_appbar,
                    bottomNavigation, fab, fabCreateFile, fabOpenAd, fabScan, fileActionDock,
                    homeActionTiles, viewpager);
        }
        // A break lands here with id set to the failed lookup. For example, a missing
        // R.id.fab_scan is logged by its resource name, and bind throws.
        String missingId = rootView.getResources().getResourceName(id);
        FlagLogger.log("Missing required view with ID: ".concat(missingId));
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}

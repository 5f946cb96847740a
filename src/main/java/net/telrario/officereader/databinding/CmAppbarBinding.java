/*
 * Binds the cm_appbar layout, whose root is an AppBarLayout containing a MaterialToolbar. inflate
 * creates the tree and calls bind, which needs only the toolbar to be found to build the binding.
 */
package net.telrario.officereader.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.MaterialToolbar;

import net.telrario.officereader.R;

import unnamed.FlagLogger;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class CmAppbarBinding implements ViewBinding {
    /**
     * Always the same object as rootView, because bind passes the cast root for both constructor
     * arguments.
     */
    public final AppBarLayout appbar;

    public final AppBarLayout rootView;

    public final MaterialToolbar toolbar;

    public CmAppbarBinding(AppBarLayout rootView, AppBarLayout appbar,
            MaterialToolbar toolbar) {
        this.rootView = rootView;
        this.appbar = appbar;
        this.toolbar = toolbar;
    }

    @Override
    public AppBarLayout getRoot() {
        return rootView;
    }

    public static CmAppbarBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static CmAppbarBinding inflate(LayoutInflater inflater,
            ViewGroup parent, boolean attachToParent) {
        View view = inflater.inflate(R.layout.cm_appbar, parent, false);
        if (attachToParent) {
            parent.addView(view);
        }
        return bind(view);
    }

    public static CmAppbarBinding bind(View rootView) {
        int id;
        // The cast runs before any lookup, so a root that is not an AppBarLayout throws
        // ClassCastException even if a toolbar exists.
        AppBarLayout appbar = (AppBarLayout) rootView;
        id = R.id.toolbar;
        MaterialToolbar toolbar = (MaterialToolbar) ViewBindings.findChildViewById(rootView, id);
        if (toolbar != null) {
            return new CmAppbarBinding(appbar, appbar, toolbar);
        }
        // The toolbar is the only lookup, so a failure always reports the toolbar ID, and bind
        // throws afterwards.
        String missingId = rootView.getResources().getResourceName(id);
        FlagLogger.report("Missing required view with ID: ".concat(missingId));
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}

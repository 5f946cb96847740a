/*
 * Binds the cm_loading_view layout: the FrameLayout with a centred progress bar that the viewers
 * show over the document while it loads (the include carries the id loading_layout).
 */
package net.telrario.officereader.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import net.telrario.officereader.R;

import unnamed.FlagLogger;
import androidx.viewbinding.ViewBinding;

public final class CmLoadingViewBinding implements ViewBinding {
    public final FrameLayout rootView;

    public CmLoadingViewBinding(FrameLayout rootView) {
        this.rootView = rootView;
    }

    @Override
    public FrameLayout getRoot() {
        return rootView;
    }

    public static CmLoadingViewBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static CmLoadingViewBinding inflate(LayoutInflater inflater,
            ViewGroup parent, boolean attachToParent) {
        View view = inflater.inflate(R.layout.cm_loading_view, parent, false);
        if (attachToParent) {
            parent.addView(view);
        }
        return bind(view);
    }

    public static CmLoadingViewBinding bind(View rootView) {
        if (rootView == null) {
            FlagLogger.report("rootView");
            return null;
        }
        return new CmLoadingViewBinding((FrameLayout) rootView);
    }
}

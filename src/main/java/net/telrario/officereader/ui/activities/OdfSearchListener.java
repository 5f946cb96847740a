/*
 * Connects the ODF viewer's search bar to its WebView. Showing the bar tints its back icon and
 * locks the orientation, and closing it restores the reader's orientation policy. Next and
 * previous run an accent-insensitive find in the WebView. Each callback first checks the
 * activity's state, so an event that arrives while the WebView is unusable, the activity is gone,
 * or the reading options are not yet applied does nothing.
 */
package net.telrario.officereader.ui.activities;

import net.telrario.officereader.R;
import net.telrario.officereader.databinding.ActivityViewOdfBinding;
import net.telrario.officereader.utils.AccentInsensitiveWebViewSearch;

import unnamed.OfficeDocumentJson;
import unnamed.SearchViewListener;

public final class OdfSearchListener implements SearchViewListener {
    public final ViewOdfActivity activity;

    public OdfSearchListener(ViewOdfActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSearchViewShown() {
        if (!activity.isWebViewUsable()) {
            return;
        }
        activity.binding.appbar.searchview.setBackIconColor(activity.getResources().getColor(R.color.colorMenuItemIcon, null));
        OfficeDocumentJson.lockOrientationFor(activity.mContext);
    }

    @Override
    public void onSearchViewShownAnimation() {
    }

    @Override
    public void onSearchViewClosed() {
        // Both the activity's own destroyed field and isDestroyed() are checked, so a close event
        // during teardown leaves the orientation alone.
        if (activity.destroyed || activity.isDestroyed()) {
            return;
        }
        activity.restoreReadingOrientationPolicy();
    }

    @Override
    public void onSearchViewClosedAnimation() {
    }

    @Override
    public void onSearchNextClicked() {
        // Search stays inactive until reading options are applied, and canSearch must also agree.
        if (!activity.readingOptionsApplied) {
            return;
        }
        if (!activity.canSearch()) {
            return;
        }
        ActivityViewOdfBinding binding = activity.binding;
        // The boolean picks the direction: true searches forward here, and false searches backward
        // in onSearchPrevClicked.
        AccentInsensitiveWebViewSearch.findNext(binding.webView, true, binding.appbar.searchview);
    }

    @Override
    public void onSearchPrevClicked() {
        if (!activity.readingOptionsApplied) {
            return;
        }
        if (!activity.canSearch()) {
            return;
        }
        ActivityViewOdfBinding binding = activity.binding;
        AccentInsensitiveWebViewSearch.findNext(binding.webView, false, binding.appbar.searchview);
    }
}

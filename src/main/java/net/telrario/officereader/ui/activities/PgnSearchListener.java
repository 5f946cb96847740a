/*
 * Connects search-bar events to the PGN viewer's WebView. Showing the bar tints its back icon and
 * locks orientation, and closing it hands orientation back to the activity's reading policy. Next
 * and previous run an accent-insensitive find in the WebView and report through the search view;
 * both animation callbacks do nothing.
 */
package net.telrario.officereader.ui.activities;

import net.telrario.officereader.R;
import net.telrario.officereader.utils.AccentInsensitiveWebViewSearch;

import unnamed.ActivityHelper;
import unnamed.SearchViewListener;

/**
 * Search callbacks for the PGN viewer.
 */
public final class PgnSearchListener implements SearchViewListener {

    public final ViewPgnActivity activity;

    public PgnSearchListener(ViewPgnActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSearchViewShown() {
        activity.binding.appbar.searchview.setBackIconColor(activity.getResources().getColor(R.color.colorMenuItemIcon, null));
        // Orientation stays locked while the bar is open; onSearchViewClosed is the matching call
        // that restores it.
        ActivityHelper.lockOrientationFor(activity.mContext);
    }

    @Override
    public void onSearchViewClosed() {
        activity.restoreReadingOrientationPolicy();
    }

    @Override
    public void onSearchNextClicked() {
        // Presses are dropped until the activity sets readingOptionsReady, so nothing is searched
        // before the page is set up.
        if (!activity.readingOptionsReady) {
            return;
        }
        // true searches forward; onSearchPrevClicked passes false for a backward search from the
        // same place.
        AccentInsensitiveWebViewSearch.findNext(activity.binding.webView, true, activity.binding.appbar.searchview);
    }

    @Override
    public void onSearchPrevClicked() {
        if (!activity.readingOptionsReady) {
            return;
        }
        AccentInsensitiveWebViewSearch.findNext(activity.binding.webView, false, activity.binding.appbar.searchview);
    }

    @Override
    public void onSearchViewClosedAnimation() {
    }

    @Override
    public void onSearchViewShownAnimation() {
    }

}

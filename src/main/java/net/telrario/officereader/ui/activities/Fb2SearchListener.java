/*
 * Handles the FB2 viewer's search bar. Showing it tints the back icon and locks orientation, and
 * closing it hands orientation back to the activity's reading policy. Next and previous step
 * through accent-insensitive WebView matches once the content is ready.
 */
package net.telrario.officereader.ui.activities;

import net.telrario.officereader.R;
import net.telrario.officereader.utils.AccentInsensitiveWebViewSearch;

import unnamed.SearchViewListener;
import unnamed.ActivityHelper;

public final class Fb2SearchListener implements SearchViewListener {
    public final ViewFb2Activity activity;

    public Fb2SearchListener(ViewFb2Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onSearchViewShown() {
        activity.binding.appbar.searchview.setBackIconColor(activity.getResources().getColor(R.color.colorMenuItemIcon, null));
        // Orientation stays locked while the search view is open; onSearchViewClosed releases it
        // through restoreReadingOrientationPolicy.
        ActivityHelper.lockOrientationFor(activity.mContext);
    }

    @Override
    public void onSearchViewClosed() {
        activity.restoreReadingOrientationPolicy();
    }

    @Override
    public void onSearchViewShownAnimation() {
    }

    @Override
    public void onSearchViewClosedAnimation() {
    }

    @Override
    public void onSearchNextClicked() {
        // Before contentReady is set there is nothing in the WebView to search, so the tap is
        // ignored.
        if (!activity.contentReady) {
            return;
        }
        // true steps forward; onSearchPrevClicked passes false to step back.
        AccentInsensitiveWebViewSearch.findNext(activity.binding.webView, true, activity.binding.appbar.searchview);
    }

    @Override
    public void onSearchPrevClicked() {
        if (!activity.contentReady) {
            return;
        }
        AccentInsensitiveWebViewSearch.findNext(activity.binding.webView, false, activity.binding.appbar.searchview);
    }
}

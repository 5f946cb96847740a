/*
 * Drives in-page search from the EML viewer's search bar. Opening the bar clears the previous
 * query, tints its back icon and locks screen orientation; closing it hands orientation back to
 * the activity's reading policy. Next and previous both need a non-empty query and at least one
 * match before stepping through matches in the web view; with no match they show a no-result toast
 * instead.
 */
package net.telrario.officereader.ui.activities;

import net.telrario.officereader.R;
import net.telrario.officereader.utils.AccentInsensitiveWebViewSearch;

import unnamed.SearchViewListener;
import unnamed.ToastUtils;
import unnamed.StringUtils2;
import unnamed.ActivityHelper;

public final class EmlSearchListener implements SearchViewListener {
    public final ViewEmailEmlActivity activity;

    public EmlSearchListener(ViewEmailEmlActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSearchViewShown() {
        // With a null query, next and previous return at once until a new query is set.
        activity.searchQuery = null;
        activity.binding.appbar.searchview.setBackIconColor(activity.getResources().getColor(R.color.colorMenuItemIcon, null));
        // Orientation stays locked while the bar is open; onSearchViewClosed is where it is handed
        // back.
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
        if (StringUtils2.isEmpty(activity.searchQuery)) return;
        // Counting first means a query with no hits shows the toast rather than stepping.
        if (AccentInsensitiveWebViewSearch.getMatchCount(activity.binding.webView) == 0) {
            ToastUtils.show(activity.mContext, R.string.msg_no_result_found);
            return;
        }
        // true steps forward; onSearchPrevClicked passes false to step backward.
        AccentInsensitiveWebViewSearch.findNext(activity.binding.webView, true, activity.binding.appbar.searchview);
    }

    @Override
    public void onSearchPrevClicked() {
        if (StringUtils2.isEmpty(activity.searchQuery)) return;
        if (AccentInsensitiveWebViewSearch.getMatchCount(activity.binding.webView) == 0) {
            ToastUtils.show(activity.mContext, R.string.msg_no_result_found);
            return;
        }
        AccentInsensitiveWebViewSearch.findNext(activity.binding.webView, false, activity.binding.appbar.searchview);
    }
}

/*
 * Handles the MHTML viewer's search view. Next and previous step through matches with the
 * WebView's own findNext. When activity.searchMatchIndex is 0, a no-result toast is shown instead.
 * Showing the view clears the query and locks orientation until closing restores it.
 */
package net.telrario.officereader.ui.activities;

import net.telrario.officereader.R;

import unnamed.OfficeDocumentJson;
import unnamed.SearchViewListener;
import unnamed.StringUtils2;
import unnamed.ToastHelper;

public final class MhtmlSearchViewListener implements SearchViewListener {
    public final ViewMhtmlActivity activity;

    public MhtmlSearchViewListener(ViewMhtmlActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSearchNextClicked() {
        if (StringUtils2.isEmpty(activity.searchQuery)) {
            return;
        }
        // Only a searchMatchIndex of exactly 0 counts as no results; any other value, negatives
        // included, goes on to findNext.
        if (activity.searchMatchIndex == 0) {
            ToastHelper.showToast(activity.mContext, R.string.msg_no_result_found);
        } else {
            // true moves to the next match; onSearchPrevClicked passes false to move back.
            activity.binding.webView.findNext(true);
        }
    }

    @Override
    public void onSearchPrevClicked() {
        if (StringUtils2.isEmpty(activity.searchQuery)) {
            return;
        }
        if (activity.searchMatchIndex == 0) {
            ToastHelper.showToast(activity.mContext, R.string.msg_no_result_found);
        } else {
            activity.binding.webView.findNext(false);
        }
    }

    @Override
    public void onSearchViewClosed() {
        activity.restoreReadingOrientationPolicy();
    }

    @Override
    public void onSearchViewClosedAnimation() {
    }

    @Override
    public void onSearchViewShown() {
        // With the query cleared, next and previous are no-ops until a new query is stored.
        activity.searchQuery = null;
        activity.binding.appbar.searchview.setBackIconColor(activity.getResources().getColor(R.color.colorMenuItemIcon, null));
        OfficeDocumentJson.lockOrientationFor(activity.mContext);
    }

    @Override
    public void onSearchViewShownAnimation() {
    }
}

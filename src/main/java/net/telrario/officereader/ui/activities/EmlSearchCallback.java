/*
 * Connects the email viewer's search bar to accent-insensitive find in its web view. Opening the
 * bar clears the stored query, tints the back icon and notifies OfficeDocumentJson; closing it
 * restores the orientation policy. Next and previous do nothing without a query. They show a
 * no-results toast when the web view reports zero matches, and otherwise step forward or backward
 * through the matches.
 */
package net.telrario.officereader.ui.activities;

import net.telrario.officereader.R;
import net.telrario.officereader.utils.AccentInsensitiveWebViewSearch;

import unnamed.ToastHelper;
import unnamed.StringUtils2;
import unnamed.OfficeDocumentJson;
import unnamed.SearchViewListener;

public final class EmlSearchCallback implements SearchViewListener {
    public final ViewEmailMsgActivity activity;

    public EmlSearchCallback(ViewEmailMsgActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onSearchViewShown() {
        ViewEmailMsgActivity activity = this.activity;
        // Reset on open, so next and previous stay inert until a new query is stored.
        activity.pendingSearchQuery = null;
        activity.binding.appbar.searchview.setBackIconColor(activity.getResources().getColor(R.color.colorMenuItemIcon, null));
        OfficeDocumentJson.onSearchOpened(activity.mContext);
    }

    @Override
    public final void onSearchViewClosed() {
        this.activity.restoreReadingOrientationPolicy();
    }

    @Override
    public final void onSearchNextClicked() {
        ViewEmailMsgActivity activity = this.activity;
        if (StringUtils2.isEmpty(activity.pendingSearchQuery)) return;
        // The count is checked first so pressing next with no matches gives feedback instead of a
        // silent no-op.
        if (AccentInsensitiveWebViewSearch.getMatchCount(activity.binding.webView) == 0) {
            ToastHelper.showToast(activity.mContext, R.string.msg_no_result_found);
        } else {
            AccentInsensitiveWebViewSearch.findNext(activity.binding.webView, true, activity.binding.appbar.searchview);
        }
    }

    @Override
    public final void onSearchPrevClicked() {
        ViewEmailMsgActivity activity = this.activity;
        if (StringUtils2.isEmpty(activity.pendingSearchQuery)) return;
        if (AccentInsensitiveWebViewSearch.getMatchCount(activity.binding.webView) == 0) {
            ToastHelper.showToast(activity.mContext, R.string.msg_no_result_found);
        } else {
            AccentInsensitiveWebViewSearch.findNext(activity.binding.webView, false, activity.binding.appbar.searchview);
        }
    }

    @Override
    public final void onSearchViewShownAnimation() {
    }

    @Override
    public final void onSearchViewClosedAnimation() {
    }
}

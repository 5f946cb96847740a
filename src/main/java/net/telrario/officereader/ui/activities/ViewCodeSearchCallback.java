/*
 * Connects the code viewer's search bar to its web view. Opening clears the stored query in
 * pendingPath, tints the back icon and notifies OfficeDocumentJson; closing restores the
 * orientation policy. Next and previous ignore an empty query. When the web view uses its own
 * search, they call searchText with the direction. Otherwise they use accent-insensitive find and
 * show a toast when there are no matches.
 */
package net.telrario.officereader.ui.activities;

import net.telrario.officereader.R;
import net.telrario.officereader.utils.AccentInsensitiveWebViewSearch;

import unnamed.ToastHelper;
import unnamed.StringUtils2;
import unnamed.OfficeDocumentJson;
import unnamed.SearchViewListener;

public final class ViewCodeSearchCallback implements SearchViewListener {
    public final ViewCodeActivity activity;

    public ViewCodeSearchCallback(ViewCodeActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onSearchViewShown() {
        ViewCodeActivity activity = this.activity;
        // Reset on open, so next and previous do nothing until a new query is stored.
        activity.pendingPath = null;
        activity.binding.appbar.searchview.setBackIconColor(activity.getResources().getColor(R.color.colorMenuItemIcon, null));
        OfficeDocumentJson.onSearchOpened(activity.mContext);
    }

    @Override
    public final void onSearchViewClosed() {
        this.activity.restoreReadingOrientationPolicy();
    }

    @Override
    public final void onSearchNextClicked() {
        ViewCodeActivity activity = this.activity;
        if (StringUtils2.isEmpty(activity.pendingPath)) return;
        // A custom-search web view skips the match-count check; next passes true and previous
        // passes false as searchText's second argument.
        if (activity.binding.webView.usesCustomSearch()) {
            activity.searchText(activity.pendingPath, true, false);
            return;
        }
        // Checking the count first turns a step with no matches into a no-results toast.
        if (AccentInsensitiveWebViewSearch.getMatchCount(activity.binding.webView) == 0) {
            ToastHelper.showToast(activity.mContext, R.string.msg_no_result_found);
        } else {
            AccentInsensitiveWebViewSearch.findNext(activity.binding.webView, true, activity.binding.appbar.searchview);
        }
    }

    @Override
    public final void onSearchPrevClicked() {
        ViewCodeActivity activity = this.activity;
        if (StringUtils2.isEmpty(activity.pendingPath)) return;
        if (activity.binding.webView.usesCustomSearch()) {
            activity.searchText(activity.pendingPath, false, false);
            return;
        }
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

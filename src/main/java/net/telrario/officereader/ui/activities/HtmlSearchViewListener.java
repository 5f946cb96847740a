/*
 * Drives the HTML viewer's search view. Next and previous step through matches with
 * accent-insensitive WebView search. Opening the view locks screen orientation, and closing it
 * restores it. Both navigation handlers do nothing while activity.unusedText is empty.
 * onSearchViewShown nulls that field, so each time the view opens a query must be set again before
 * navigation responds.
 */
package net.telrario.officereader.ui.activities;

import net.telrario.officereader.R;
import net.telrario.officereader.utils.AccentInsensitiveWebViewSearch;

import unnamed.OfficeDocumentJson;
import unnamed.SearchViewListener;
import unnamed.StringUtils2;
import unnamed.ToastHelper;

public final class HtmlSearchViewListener implements SearchViewListener {
    public final ViewHtmlActivity activity;

    public HtmlSearchViewListener(ViewHtmlActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSearchNextClicked() {
        if (StringUtils2.isEmpty(activity.unusedText)) {
            return;
        }
        // A match count of zero means the current search found nothing, so a toast replaces any
        // attempt to move the highlight.
        if (AccentInsensitiveWebViewSearch.getMatchCount(activity.binding.webView) == 0) {
            ToastHelper.showToast(activity.mContext, R.string.msg_no_result_found);
        } else {
            // The boolean picks the direction: true here steps forward, and the same call with
            // false in onSearchPrevClicked steps back.
            AccentInsensitiveWebViewSearch.findNext(activity.binding.webView, true, activity.binding.appbar.searchview);
        }
    }

    @Override
    public void onSearchPrevClicked() {
        if (StringUtils2.isEmpty(activity.unusedText)) {
            return;
        }
        if (AccentInsensitiveWebViewSearch.getMatchCount(activity.binding.webView) == 0) {
            ToastHelper.showToast(activity.mContext, R.string.msg_no_result_found);
        } else {
            AccentInsensitiveWebViewSearch.findNext(activity.binding.webView, false, activity.binding.appbar.searchview);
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
        activity.unusedText = null;
        activity.binding.appbar.searchview.setBackIconColor(activity.getResources().getColor(R.color.colorMenuItemIcon, null));
        // The orientation stays locked while the search view is open; onSearchViewClosed undoes it
        // through restoreReadingOrientationPolicy.
        OfficeDocumentJson.lockOrientationFor(activity.mContext);
    }

    @Override
    public void onSearchViewShownAnimation() {
    }
}

/*
 * Connects the MathML viewer's search bar to accent-insensitive find in its web view. Opening the
 * bar clears documentKey and locks orientation, and closing it restores the reading orientation
 * policy. Next and previous act only while documentKey is non-empty, and they show a toast instead
 * of moving when the web view holds no matches.
 */
package net.telrario.officereader.ui.activities;

import net.telrario.officereader.R;
import net.telrario.officereader.utils.AccentInsensitiveWebViewSearch;

import unnamed.SearchViewListener;
import unnamed.ToastHelper;
import unnamed.StringUtils2;
import unnamed.OfficeDocumentJson;

public final class MathmlSearchListener implements SearchViewListener {
    public final ViewMathmlActivity activity;

    public MathmlSearchListener(ViewMathmlActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onSearchViewShownAnimation() {
    }

    @Override
    public final void onSearchViewShown() {
        ViewMathmlActivity viewMathmlActivity = this.activity;
        // Because navigation checks documentKey, next and previous do nothing after the bar opens
        // until documentKey is given a non-empty value again.
        viewMathmlActivity.documentKey = null;
        viewMathmlActivity.binding.appbar.searchview.setBackIconColor(viewMathmlActivity.getResources().getColor(R.color.colorMenuItemIcon, null));
        OfficeDocumentJson.lockOrientationFor(viewMathmlActivity.mContext);
    }

    @Override
    public final void onSearchViewClosedAnimation() {
    }

    @Override
    public final void onSearchViewClosed() {
        this.activity.restoreReadingOrientationPolicy();
    }

    @Override
    public final void onSearchNextClicked() {
        ViewMathmlActivity viewMathmlActivity = this.activity;
        if (!StringUtils2.isEmpty(viewMathmlActivity.documentKey)) {
            if (AccentInsensitiveWebViewSearch.getMatchCount(viewMathmlActivity.binding.webView) == 0) {
                ToastHelper.showToast(viewMathmlActivity.mContext, R.string.msg_no_result_found);
                return;
            }
            // findNext receives the search view along with the direction: true for forward here,
            // false in onSearchPrevClicked.
            AccentInsensitiveWebViewSearch.findNext(viewMathmlActivity.binding.webView, true, viewMathmlActivity.binding.appbar.searchview);
        }
    }

    @Override
    public final void onSearchPrevClicked() {
        ViewMathmlActivity viewMathmlActivity = this.activity;
        if (!StringUtils2.isEmpty(viewMathmlActivity.documentKey)) {
            if (AccentInsensitiveWebViewSearch.getMatchCount(viewMathmlActivity.binding.webView) == 0) {
                ToastHelper.showToast(viewMathmlActivity.mContext, R.string.msg_no_result_found);
                return;
            }
            AccentInsensitiveWebViewSearch.findNext(viewMathmlActivity.binding.webView, false, viewMathmlActivity.binding.appbar.searchview);
        }
    }
}

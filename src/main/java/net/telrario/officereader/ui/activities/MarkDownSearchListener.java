/*
 * Runs the Markdown viewer's search bar. Opening it clears the last query, records the current
 * orientation and locks rotation. Closing it cancels pending work, clears the search and restores
 * orientation. Next and previous step through accent-insensitive matches only when a query exists
 * and has at least one hit.
 */
package net.telrario.officereader.ui.activities;

import net.telrario.officereader.R;
import net.telrario.officereader.utils.AccentInsensitiveWebViewSearch;

import unnamed.SearchViewListener;
import unnamed.ToastUtils;
import unnamed.StringUtils2;
import unnamed.ActivityHelper;

public final class MarkDownSearchListener implements SearchViewListener {
    public final ViewMarkDownActivity activity;

    public MarkDownSearchListener(ViewMarkDownActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSearchViewShown() {
        // With the query cleared, next and previous do nothing until a new search is entered.
        activity.lastSearchQuery = null;
        // The orientation is saved only when none is stored, so showing the view twice without
        // closing keeps the first value rather than the locked one.
        if (activity.previousOrientation == null) {
            activity.previousOrientation = activity.getRequestedOrientation();
        }
        ActivityHelper.lockOrientationFor(activity.mContext);
    }

    @Override
    public void onSearchViewClosed() {
        // Pending work is cancelled before clearSearch, so nothing queued runs after the search is
        // cleared.
        activity.cancelPendingRunnable();
        activity.clearSearch();

        Integer restoreOrientation = activity.previousOrientation;
        // The saved value is read and then cleared, so the next open stores it fresh.
        activity.previousOrientation = null;
        // A file-loading lock or the per-file orientation lock takes priority over the saved
        // value; with the per-file lock on, the reading policy is restored even if portrait was
        // saved.
        if (activity.isScreenRotationLockedForFileLoading()
                || activity.rememberService.isLockOrientation(activity.filePath)) {
            activity.restoreReadingOrientationPolicy();
        } else if (restoreOrientation != null) {
            activity.setRequestedOrientation(restoreOrientation.intValue());
        } else {
            activity.restoreReadingOrientationPolicy();
        }
    }

    @Override
    public void onSearchViewShownAnimation() {
    }

    @Override
    public void onSearchViewClosedAnimation() {
    }

    @Override
    public void onSearchNextClicked() {
        if (StringUtils2.isEmpty(activity.lastSearchQuery)) {
            return;
        }

        // With zero matches a toast is shown instead of calling findNext.
        if (AccentInsensitiveWebViewSearch.getMatchCount(activity.binding.webView) == 0) {
            ToastUtils.show(activity.mContext, R.string.msg_no_result_found);
            return;
        }

        AccentInsensitiveWebViewSearch.findNext(activity.binding.webView, true, activity.binding.appbar.searchview);
    }

    @Override
    public void onSearchPrevClicked() {
        if (StringUtils2.isEmpty(activity.lastSearchQuery)) {
            return;
        }

        if (AccentInsensitiveWebViewSearch.getMatchCount(activity.binding.webView) == 0) {
            ToastUtils.show(activity.mContext, R.string.msg_no_result_found);
            return;
        }

        AccentInsensitiveWebViewSearch.findNext(activity.binding.webView, false, activity.binding.appbar.searchview);
    }
}

/*
 * Takes the JSON result of a script run in the ODF viewer's web view and uses it to record reading
 * progress and the current page. Values captured at request time (revision, load index and token,
 * pinch generation, scroll position) are compared with the activity's current state, so a result
 * from an earlier load, an older pinch or a view that has since scrolled is dropped. A valid
 * visible range marks pages as read, and in Writer page view the current page, counter and reading
 * anchor are updated.
 */
package net.telrario.officereader.ui.activities;

import android.webkit.ValueCallback;
import android.webkit.WebView;

import org.json.JSONException;
import org.json.JSONObject;

public final class OdfVisiblePageCallback implements ValueCallback {
    public final ViewOdfActivity activity;
    public final int version;
    public final int index;
    public final String token;
    public final long requestTime;
    public final int scrollX;
    public final WebView webView;
    public final int scrollY;

    public OdfVisiblePageCallback(ViewOdfActivity activity, int version, int index, String token, long requestTime, int scrollX, WebView webView, int scrollY) {
        this.activity = activity;
        this.version = version;
        this.index = index;
        this.token = token;
        this.requestTime = requestTime;
        this.scrollX = scrollX;
        this.webView = webView;
        this.scrollY = scrollY;
    }

    @Override
    public void onReceiveValue(Object value) {
        String json = (String) value;
        // A result from an earlier revision or a different load is ignored entirely, including the
        // pinch flags below.
        if (version != activity.readingRevision || !activity.isCurrentLoad(index, token)) return;

        // Pinch state is settled before the generation check, so even a result from an older pinch
        // clears the in-progress flag and runs a deferred pinch end.
        activity.pinchInProgress = false;
        if (activity.pinchPending) {
            activity.pinchPending = false;
            activity.schedulePinchEnd();
        }
        // requestTime must equal the current pinch generation; a newer pinch makes this result out
        // of date.
        if (requestTime != activity.pinchGeneration || !activity.canStartPinch() || json == null)
            return;

        try {
            JSONObject info = new JSONObject(json);

            JSONObject visible = info.optJSONObject("visible");
            if (visible != null) {
                int first = visible.optInt("first");
                int last = visible.optInt("last");
                int total = visible.optInt("total");
                // Only ordered ranges within 1 to 3000 pages are accepted: first 4, last 6, total
                // 20 stores 20 as the page count and marks pages 4, 5 and 6 read. A missing key
                // reads as 0 and fails the check.
                if (total >= 1 && total <= 3000 && first >= 1 && last >= first && last <= total) {
                    activity.rememberService.setTotalDocPageCount(activity.filePath, total);
                    for (int page = first; page <= last; page++) {
                        activity.rememberService.addReadedPageNumbers(activity.filePath, page);
                    }
                }
            }

            if (activity.writerPageViewOn) {
                int total = info.optInt("total", 0);
                int page = info.optInt("current", 0);
                // Both values 0, which is also what absent keys give, refreshes options and saves
                // the viewport instead of updating the counter.
                if (total == 0 && page == 0) {
                    activity.refreshReadingDisplayOptions();
                    activity.saveViewportState();
                    return;
                }
                // Out-of-range values are dropped: current 21 with total 20 leaves the counter
                // untouched.
                if (total < 1 || page < 1 || page > total) return;
                if (page != activity.currentPageNumber || total != activity.pageCount) {
                    activity.currentPageNumber = page;
                    activity.pageCount = total;
                    activity.updatePageCounter();
                }
                // The anchor is saved only if the view has not scrolled since the request, so it
                // matches the stored scroll position.
                if (scrollX != webView.getScrollX() || scrollY != webView.getScrollY()) return;
                JSONObject anchor = info.optJSONObject("anchor");
                // The page is written into the anchor before encoding; when the anchor is absent,
                // null is passed to encodeReadingAnchor.
                if (anchor != null) anchor.put("page", page);
                activity.readingAnchor = ViewOdfActivity.encodeReadingAnchor(anchor);
                activity.anchorScrollX = scrollX;
                activity.anchorScrollY = scrollY;
            }
        } catch (JSONException ignored) {
        }
    }
}

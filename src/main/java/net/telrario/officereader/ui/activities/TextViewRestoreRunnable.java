/*
 * Runs after ViewTextActivity's WebView has loaded a text page. It restores the saved zoom and
 * scroll position, then marks the reader ready and starts search and thumbnail work. It does
 * nothing if the activity has moved on to another request or path.
 */
package net.telrario.officereader.ui.activities;

import android.webkit.WebView;

import net.telrario.officereader.tasks.WebViewThumbnailScheduler;

public final class TextViewRestoreRunnable implements Runnable {
    public final long requestId;
    public final String loadedPath;
    public final WebView webView;
    public final ViewTextActivity activity;

    public TextViewRestoreRunnable(ViewTextActivity activity, long requestId, String loadedPath, WebView webView) {
        this.activity = activity;
        this.requestId = requestId;
        this.loadedPath = loadedPath;
        this.webView = webView;
    }

    @Override
    public void run() {
        if (!activity.isLoadedFor(requestId, loadedPath)) {
            return;
        }

        final float restoredScale = activity.editorScale;
        // NaN marks the saved scale as consumed, so it is applied at most once.
        activity.editorScale = Float.NaN;
        float currentScale = webView.getScale();
        if (Float.isFinite(restoredScale)
                && !(restoredScale <= 0.0f) && Float.isFinite(currentScale) && !(currentScale <= 0.0f)) {
            // zoomBy takes a factor relative to the current scale, e.g. saved 2.0 at current 1.25
            // gives 1.6. Factors outside 0.01 to 100, or within 0.001 of 1, are skipped.
            float relativeScale = restoredScale / currentScale;
            if (relativeScale > 0.01f && relativeScale < 100.0f && !(Math.abs(relativeScale - 1.0f) <= 0.001f)) {
                webView.zoomBy(relativeScale);
            }
        }
        // Largest valid scroll offset is scaled content height minus view height, never below 0,
        // e.g. content 3000 at scale 1.5 in a 1000-pixel view gives 3500. The saved position is
        // clamped to 0..maximum, so -1 becomes 0.
        int maximum = Math.max(0, Math.round(webView.getContentHeight() * webView.getScale()) - webView.getHeight());
        webView.scrollTo(0, Math.min(maximum, Math.max(0, activity.savedScrollY)));

        // Reads back the offset actually reached and clears the saved one so it is not reused.
        activity.scrollY = webView.getScrollY();
        activity.savedScrollY = -1;
        activity.documentShown = false;
        activity.setReadingReady(true);
        activity.showLoadingView(false);
        activity.searchInPage();
        WebViewThumbnailScheduler scheduler = activity.thumbnailScheduler;
        if (scheduler != null) {
            scheduler.onContentReady(activity.filePath, webView);
        }
    }
}

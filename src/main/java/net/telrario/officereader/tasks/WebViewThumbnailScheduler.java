/*
 * Schedules thumbnail capture of a WebView on the main looper once its content is ready.
 * onContentReady posts a TaskRunnable after 250 ms, retryThumbnail adds at most two further
 * attempts, each posted after 500 ms, and release cancels pending work and blocks any further
 * scheduling. The state flags are plain fields without synchronization, and the handler runs
 * posted work on the main thread.
 */
package net.telrario.officereader.tasks;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.webkit.WebView;

import unnamed.TaskRunnable;
import unnamed.StringUtils2;
import unnamed.WebViewHelper;

public final class WebViewThumbnailScheduler {
    private static final long INITIAL_DELAY_MS = 250L;
    private static final long RETRY_DELAY_MS = 500L;
    private static final int MAX_RETRY_COUNT = 2;

    public final Activity activity;
    public final Handler handler = new Handler(Looper.getMainLooper());
    public CreateWebViewThumbnailTask thumbnailTask;
    public TaskRunnable pendingRunnable;
    public boolean scheduled;
    public boolean released;
    public int retryCount;

    public WebViewThumbnailScheduler(Activity activity) {
        this.activity = activity;
    }

    public void onContentReady(String path, WebView webView) {
        scheduleThumbnail(path, webView, INITIAL_DELAY_MS);
    }

    /**
     * Does nothing if released, already scheduled, a task is attached, the activity is gone, the
     * WebView is not alive or the path is empty; the scheduled flag blocks a second post until
     * something clears it.
     */
    public final void scheduleThumbnail(String path, WebView webView, long delayMs) {
        boolean active = !released && !scheduled && thumbnailTask == null &&
                activity != null && !activity.isFinishing() && !activity.isDestroyed() &&
                WebViewHelper.isAlive(webView) && !StringUtils2.isEmpty(path);
        if (!active) return;

        scheduled = true;
        pendingRunnable = new TaskRunnable(this, webView, path, (byte) 24);
        // Negative delays are raised to 0.
        handler.postDelayed(pendingRunnable, Math.max(0L, delayMs));
    }

    /**
     * retryCount is never reset here, so at most two retries pass this check over this instance's
     * lifetime, even when the scheduling that follows is skipped.
     */
    public final void retryThumbnail(WebView webView, String path) {
        boolean canRetry = !released && WebViewHelper.isAlive(webView) &&
                retryCount < MAX_RETRY_COUNT &&
                !activity.isFinishing() && !activity.isDestroyed();
        if (!canRetry) return;

        retryCount++;
        scheduleThumbnail(path, webView, RETRY_DELAY_MS);
    }

    /**
     * After this call neither scheduling method posts again; the pending runnable is removed from
     * the handler and the attached task's pending work is cleared.
     */
    public void release() {
        released = true;
        if (pendingRunnable != null) {
            handler.removeCallbacks(pendingRunnable);
            pendingRunnable = null;
        }
        scheduled = false;
        if (thumbnailTask != null) {
            thumbnailTask.clearPendingTask();
            thumbnailTask = null;
        }
    }
}

/*
 * Runs one deferred viewer callback chosen by kind, casting its three untyped slots to the types
 * that kind expects. The page-ready branch marks the email viewer ready once the web client
 * accepts the view and token. When attachmentPath is empty, it also passes the page to the
 * thumbnail scheduler. The HWP branch drops events from other loads, then either syncs the current
 * page and scroll handle or forwards a thumbnail result to the open dialog. The fallback branch
 * tries to capture a Word thumbnail, rechecking that the same control and document are current
 * around each step and rescheduling itself a limited number of times.
 */
package net.telrario.officereader.ui.activities;

import android.graphics.Bitmap;
import android.webkit.WebView;

import net.telrario.office.wp.control.WPControl;
import net.telrario.office.wp.control.Word;
import net.telrario.officereader.tasks.CreateOfficeFilesThumbnailTask;
import net.telrario.officereader.ui.fragments.dialogs.HwpThumbnailDialogFragment;

import org.json.JSONObject;

import unnamed.EmailWebViewClient;
import unnamed.AsyncTaskRunner;
import unnamed.ErrorLogger;

/**
 * Runs one of several deferred viewer callbacks, selected by {@code kind}. Any kind other than
 * {@link #PAGE_READY} and {@link #HWP_EVENT} retries creating the thumbnail of a Word document.
 */
public final class ActivityCallbackRunnable implements Runnable {
    static final byte PAGE_READY = 0;
    static final byte HWP_EVENT = 1;
    /**
     * Selects the branch in run; the slots are cast without checks, so a kind paired with the
     * wrong objects fails with ClassCastException.
     */
    public final byte kind;
    public final Object first;
    public final Object second;
    public final Object third;

    /**
     * The three objects depend on kind. PAGE_READY takes the MSG viewer's EmailWebViewClient, its web view and the load token. HWP_EVENT takes
     * activity, JSON payload and event type. Every other kind takes activity, WPControl and Word.
     */
    public ActivityCallbackRunnable(Object first, Object second, Object third, byte kind) {
        this.kind = kind;
        this.first = first;
        this.second = second;
        this.third = third;
    }

    @Override
    public final void run() {
        switch (kind) {
            case PAGE_READY: {
                EmailWebViewClient client = (EmailWebViewClient) first;
                WebView webView = (WebView) second;
                String loadToken = (String) third;
                // The second test keeps the ready step from repeating once display options are
                // ready, even if the page reports ready again.
                if (client.canInjectScript(webView, loadToken) && !client.activity.displayOptionsReady) {
                            ViewEmailMsgActivity emailActivity = client.activity;
                            emailActivity.setReadyState(true);
                            if (emailActivity.attachmentPath.length == 0) {
                                emailActivity.thumbnailScheduler.onContentReady(emailActivity.filePath, webView);
                            }
                }
                return;
            }
            case HWP_EVENT: {
                ViewHwpActivity activity = (ViewHwpActivity) first;
                JSONObject payload = (JSONObject) second;
                String type = (String) third;
                // A payload without loadGeneration reads as -1; an event whose generation differs
                // from the activity's belongs to another load and is ignored.
                int loadGeneration = payload.optInt("loadGeneration", -1);
            if (loadGeneration == activity.loadGeneration && activity.isCurrentLoad(activity.loadGeneration)) {
                if ("page_changed".equals(type)) {
                    int pageCount = payload.optInt("pageCount");
                    int page = payload.optInt("currentPage");
                    // Accepts the report only if the document is ready, the page count and
                    // orientation match the activity's, and the page lies in 1..pageCount, so page
                    // 0 or page 6 of 5 is ignored.
                    if (activity.documentReady && pageCount == activity.pageCount
                            && page >= 1 && page <= pageCount
                            && payload.optBoolean("horizontal") == activity.horizontalMode) {
                        // Progress is stored only for a real page change after rendering; the
                        // handle takes zero-based values, so page 3 of 10 becomes 2 of 9.
                        if (activity.horizontalMode && activity.pageRendered && page != activity.currentPage) {
                            activity.rememberService.setHwpHorizontalPage(activity.filePath, page);
                            if (activity.readingScrollHandle != null) {
                                activity.readingScrollHandle.updateScroll(page - 1, pageCount - 1);
                            }
                        }
                        activity.currentPage = page;
                        // Clears a pending jump once the viewer reports arriving at that page.
                        if (activity.requestedPage == page) activity.requestedPage = 0;
                        activity.updatePagesButton();
                    }
                } else {
                    // Any other event type is handled as a thumbnail result; missing pageIndex or
                    // requestId arrive as -1, and the result is dropped if no dialog with this tag
                    // is shown.
                    Object fragment = activity.getSupportFragmentManager().findFragmentByTag("hwp_thumbnails");
                    if (fragment instanceof HwpThumbnailDialogFragment dialog) {
                        dialog.onThumbnailResult(payload.optInt("pageIndex", -1), payload.optLong("requestId", -1L), payload.optString("dataUrl"));
                    }
                }
            }
                return;
            }
        }

        ViewOfficeActivity activity = (ViewOfficeActivity) first;
        WPControl control = (WPControl) second;
        Word word = (Word) third;
        // Cleared first because this scheduled run is now executing.
        activity.wordThumbnailRunnable = null;
        if (!activity.isCurrentWord(control, word)) {
            activity.releaseWordThumbnail();
            return;
        }
        // Counts this attempt; with the limit of 3 below, a counter starting at 0 allows attempts
        // at 1, 2 and 3 before giving up.
        activity.thumbnailPageIndex++;
        if (!activity.isCurrentWord(control, word)) {
            activity.releaseWordThumbnail();
            return;
        }
        Bitmap bitmap;
        try {
            // Out-of-memory and runtime errors are logged and then handled like a null bitmap, so
            // they fall into the retry path.
            bitmap = control.getThumbnail(240);
        } catch (OutOfMemoryError | RuntimeException error) {
            ErrorLogger.log(error);
            bitmap = null;
        }
        if (bitmap != null) {
            if (activity.isCurrentWord(control, word)) {
                // Marks the thumbnail saved and releases capture state before handing the bitmap
                // and file path to a background task.
                activity.wordThumbnailSaved = true;
                activity.releaseWordThumbnail();
                AsyncTaskRunner.execute(
                                new CreateOfficeFilesThumbnailTask(activity.getApplicationContext(), activity.filePath, bitmap), null
                );
            } else {
                // The document changed during capture, so the bitmap is recycled instead of being
                // stored under another file.
                bitmap.recycle();
                activity.releaseWordThumbnail();
            }
            return;
        }
        // No thumbnail yet: retry a few times while the same document is still shown
        if (activity.isCurrentWord(control, word) && activity.thumbnailPageIndex < 3) {
            activity.scheduleWordThumbnail(200L);
        } else {
            activity.releaseWordThumbnail();
        }
    }
}

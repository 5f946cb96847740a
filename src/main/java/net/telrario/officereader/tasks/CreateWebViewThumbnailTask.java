/*
 * Captures a WebView's rendered content on a background task and saves it as a file's thumbnail
 * through ThumbnailManager, then reports success to an optional listener. doInBackground skips
 * locked files, deleting any old thumbnail, and files that already have one. It then claims the
 * file with beginGeneration, sleeps waitingDurationMillis and calls captureBitmap. captureBitmap
 * posts a capture runnable to the WebView and waits up to two seconds on a latch. The captured
 * bitmap is recycled in a finally block after saving, and finishGeneration runs only for a claim
 * this task won.
 */
package net.telrario.officereader.tasks;

import android.content.Context;
import android.graphics.Bitmap;
import android.webkit.WebView;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import net.telrario.officereader.ui.LockedFileHelper;

import unnamed.CancellableTask;
import unnamed.CaptureRunnable;
import unnamed.ErrorLogger;
import unnamed.StringUtils2;
import unnamed.WebViewHelper;

public class CreateWebViewThumbnailTask extends CancellableTask {

    public interface CompletionListener {
        void onComplete(boolean success);
    }

    public static final int DEFAULT_FLAGS = 0;

    public final Context appContext;
    public final WebView webView;
    public final CompletionListener completionListener;

    public boolean captureAtThumbnailSize;
    public final String filePath;
    public String thumbnailPath;
    /**
     * Pause in milliseconds before capturing; the setter clamps negative values to 0.
     */
    public long waitingDurationMillis = 3000;

    public CreateWebViewThumbnailTask(Context context, String filePath, WebView webView) {
        this(context, filePath, webView, null);
    }

    public CreateWebViewThumbnailTask(Context context, String filePath, WebView webView, CompletionListener completionListener) {
        this.appContext = context.getApplicationContext();
        this.webView = webView;
        this.filePath = filePath;
        this.completionListener = completionListener;
    }

    /**
     * Cancels with interruption unless already finished, so a pending sleep or latch wait ends
     * with InterruptedException.
     */
    public void clearPendingTask() {
        if (getStatus() != Status.FINISHED) {
            cancel(true);
        }
    }

    public Boolean doInBackground(String... strings) {

        // A missing path returns null rather than false; onPostExecute treats both as failure.
        if (StringUtils2.isEmpty(filePath)) {
            return null;
        }
        if (LockedFileHelper.isLockedFile(appContext, filePath)) {
            ThumbnailManager.deleteThumbnail(appContext, filePath);
            return false;
        }
        if (ThumbnailManager.isThumbnailFileExist(appContext, filePath)) {
            return true;
        }

        boolean ownsGeneration = false;
        try {
            // Only the task that wins the claim continues, so two tasks never capture the same
            // file at once. The existence check is repeated because another task may have saved
            // the thumbnail between the first check and the claim.
            ownsGeneration = ThumbnailManager.beginGeneration(filePath);
            if (!ownsGeneration) {
                return false;
            }
            if (ThumbnailManager.isThumbnailFileExist(appContext, filePath)) {
                return true;
            }
            Thread.sleep(waitingDurationMillis);
            if (isCancelled()) {
                return false;
            }

            Bitmap capturedBitmap;
            if ((capturedBitmap = captureBitmap()) == null) {
                return false;
            }

            Boolean presetSuccess;
            try {
                if (isCancelled()) {
                    return false;
                }
                thumbnailPath = ThumbnailManager.getThumbnailFilePath(appContext, filePath);
                // The lock state is checked again after the wait and capture, since the file may
                // have become locked meanwhile; in that case the thumbnail is deleted rather than
                // saved.
                if (LockedFileHelper.isLockedFile(appContext, filePath)) {
                    ThumbnailManager.deleteThumbnail(appContext, filePath);
                    return false;
                }
                presetSuccess = ThumbnailManager.saveThumbnail(appContext, capturedBitmap, thumbnailPath, 320);
            } finally {
                if (!capturedBitmap.isRecycled()) {
                    capturedBitmap.recycle();
                }
            }

            return presetSuccess;

        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return false;
        } catch (Exception e) {
            ErrorLogger.log(e);
        } finally {
            // The claim is released only by its owner, so a losing task never clears another
            // task's claim.
            if (ownsGeneration) {
                ThumbnailManager.finishGeneration(filePath);
            }
        }
        return false;
    }

    @Override
    public Object doInBackground(Object[] params) {
        return doInBackground((String[]) params);
    }

    @Override
    public void onCancelled() {
        if (completionListener != null && WebViewHelper.isAlive(webView)) {
            completionListener.onComplete(false);
        }
    }

    public void onPostExecute(Boolean result) {
        // Both null and false count as failure.
        boolean success = Boolean.TRUE.equals(result);

        if (completionListener != null && WebViewHelper.isAlive(webView)) {
            completionListener.onComplete(success);
        }
    }

    @Override
    public void onPostExecute(Object result) {
        onPostExecute((Boolean) result);
    }

    public final Bitmap captureBitmap() throws InterruptedException {
        if (webView == null || WebViewHelper.destroyedViews.containsKey(webView)) {
            return null;
        }

        // The runnable and this thread share the lock, the timeout flag and the one-slot result
        // array; the arrays give the runnable slots it can write and this method can read.
        CountDownLatch latch = new CountDownLatch(1);
        Object lock = new Object();
        boolean[] cancelledByTimeout = new boolean[] { false };
        Bitmap[] result = new Bitmap[1];

        // A false return means the runnable was not queued, so nothing would count the latch down.
        if (!webView.post(new CaptureRunnable(this, lock, cancelledByTimeout, result, latch, (byte) 4))) {
            return null;
        }

        boolean completed;
        try {
            completed = latch.await(2, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            // On interrupt, the timeout flag is set and any bitmap already delivered is recycled
            // under the lock, so a late result is not kept; the exception then propagates to
            // doInBackground.
            synchronized (lock) {
                cancelledByTimeout[0] = true;
                if (result[0] != null && !result[0].isRecycled()) {
                    result[0].recycle();
                }
                result[0] = null;
            }
            throw e;
        }

        // A timeout is handled the same way as an interrupt, but returns null instead of throwing.
        if (!completed) {
            synchronized (lock) {
                cancelledByTimeout[0] = true;
                if (result[0] != null && !result[0].isRecycled()) {
                    result[0].recycle();
                }
                result[0] = null;
            }
            return null;
        }

        // The result is read under the same lock the runnable is given.
        synchronized (lock) {
            return result[0];
        }
    }

    public void setCaptureAtThumbnailSize(boolean captureAtThumbnailSize) {
        this.captureAtThumbnailSize = captureAtThumbnailSize;
    }

    public void setWaitingDurationMillis(long waitingDurationMillis) {
        this.waitingDurationMillis = Math.max(0, waitingDurationMillis);
    }
}

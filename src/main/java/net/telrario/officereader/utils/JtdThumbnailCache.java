/*
 * Drives a single thumbnail generation for a source file shown in a WebView, using the file length
 * and modification time captured at construction to judge staleness. request queues a task on one
 * single-thread executor shared by all instances and holds the view only through a weak reference.
 * accept later takes the rendered PNG data URL for the matching path, checks it and queues a
 * second task. The lock guards the closed flag, the pending callback and the data URL, and close
 * drops pending work, clears handler messages and may release the generation marked by the
 * generating flag.
 */
package net.telrario.officereader.utils;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.webkit.WebView;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;

import net.telrario.officereader.tasks.ThumbnailManager;
import net.telrario.officereader.ui.LockedFileHelper;

import unnamed.GenerationTask;
import unnamed.ThreadFactoryImpl;
import unnamed.ThumbnailCallback;

/**
 * Coordinates generating a document thumbnail from a WebView rendering.
 */
public final class JtdThumbnailCache implements AutoCloseable {

    public static final ThreadPoolExecutor sharedExecutor;

    static {
        // One thread runs tasks one at a time, and up to 16 more can wait. Once the queue is full,
        // execute throws, and accept and request handle that by closing.
        ThreadPoolExecutor executor = new ThreadPoolExecutor(
                1, 1, 30L, TimeUnit.SECONDS,
                new ArrayBlockingQueue<>(16),
                new ThreadFactoryImpl((byte) 14));
        // Lets the lone thread exit after 30 idle seconds, so no thread stays alive between
        // thumbnails.
        executor.allowCoreThreadTimeOut(true);
        sharedExecutor = executor;
    }

    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    public final Context appContext;
    public final File sourceFile;
    public final String sourcePath;
    public final long sourceLength;
    public final long sourceModified;
    public final BooleanSupplier activeCheck;
    public final ThreadPoolExecutor executor;
    public final Object lock = new Object();
    /**
     * releaseGeneration clears this with compare-and-set, so the manager is told to finish at most
     * once per claim.
     */
    public final AtomicBoolean generating = new AtomicBoolean();
    public volatile boolean closed;
    public boolean requested;
    public boolean awaitingResponse;
    /**
     * When true, close leaves releasing the generation to whatever handled it.
     */
    public boolean generationHandled;
    public ThumbnailCallback pendingCallback;
    public String pendingDataUrl;
    public String pendingPath;

    public JtdThumbnailCache(Context context, File sourceFile, String sourcePath,
            long sourceLength, long sourceModified, BooleanSupplier activeCheck) {
        this.appContext = context.getApplicationContext();
        this.sourceFile = sourceFile;
        this.sourcePath = sourcePath;
        this.sourceLength = sourceLength;
        this.sourceModified = sourceModified;
        this.activeCheck = activeCheck;
        this.executor = sharedExecutor;
    }

    public final boolean isActive() {
        return !closed && activeCheck.getAsBoolean();
    }

    @Override
    public void close() {
        boolean releaseGeneration;
        synchronized (lock) {
            if (closed) return;
            closed = true;
            pendingCallback = null;
            pendingDataUrl = null;
            mainHandler.removeCallbacksAndMessages(null);
            // Read inside the lock so it matches the state at the moment closed became true.
            releaseGeneration = generationHandled;
        }
        awaitingResponse = false;
        if (!releaseGeneration) {
            releaseGeneration();
        }
    }

    public void accept(String path, String dataUrl) {
        // Only the first reply for this source path while active is processed, because
        // awaitingResponse is cleared next; late, repeated or foreign replies are ignored.
        if (!isActive() || !awaitingResponse || !sourcePath.equals(path)) return;
        awaitingResponse = false;
        mainHandler.removeCallbacksAndMessages(null);
        // The prefix is 22 characters, so a bare prefix with no Base64 payload fails the length
        // check, while 23 characters pass. Strings longer than 4,194,304 characters are refused as
        // well.
        if (dataUrl == null
                || dataUrl.length() > 4 * 1024 * 1024
                || !dataUrl.startsWith("data:image/png;base64,")
                || dataUrl.length() <= 22) {
            close();
            return;
        }
        synchronized (lock) { pendingDataUrl = dataUrl; }
        try {
            executor.execute(new GenerationTask(this, (byte) 0));
        } catch (RuntimeException | OutOfMemoryError submissionError) {
            close();
        }
    }

    /**
     * Starts thumbnail generation for the given view once, while the cache is active.
     */
    public void request(WebView previewView) {
        // The weak reference keeps the queued callback from holding the WebView alive.
        var viewRef = new WeakReference<WebView>(previewView);
        ThumbnailCallback callback = new ThumbnailCallback(this, viewRef, (byte) 1);
        // requested makes this one-shot, so a later call builds a callback that is simply
        // discarded.
        if (!requested && isActive()) {
            requested = true;
            pendingCallback = callback;
            try {
                executor.execute(new GenerationTask(this, (byte) 2));
            } catch (RuntimeException | OutOfMemoryError submissionError) {
                close();
            }
        }
    }

    public final boolean isSourceLocked() { return LockedFileHelper.isLockedFile(appContext, sourceFile.getPath()); }

    /**
     * True only while the file still has the length and modification time recorded at
     * construction.
     */
    public final boolean isCacheValid() {
        return sourceFile.isFile()
                && sourceFile.length() == sourceLength
                && sourceFile.lastModified() == sourceModified;
    }

    public final boolean hasValidThumbnail() throws Exception {
        String thumbPath = ThumbnailManager.getThumbnailFilePath(appContext, sourceFile.getPath());
        if (thumbPath == null) return false;
        File file = new File(thumbPath);
        if (!file.isFile()) return false;
        // Files under 100 bytes, or files written before the source's recorded modification time,
        // are stale and deleted.
        if (file.length() < 100 || sourceModified > file.lastModified()) {
            file.delete();
            return false;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        // A bounds-only decode reads the size without allocating pixels; a file that cannot be
        // decoded leaves a non-positive width, which fails the check.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(thumbPath, options);
        if (options.outWidth > 0
                && options.outHeight > 0
                && options.outWidth <= 640
                && options.outHeight <= 640) {
            return true;
        }
        // Undecodable or oversized thumbnails are removed; for example, 800×600 fails the 640
        // limit.
        ThumbnailManager.deleteThumbnail(appContext, sourceFile.getPath());
        return false;
    }

    public final void releaseGeneration() { if (generating.compareAndSet(true, false)) ThumbnailManager.finishGeneration(sourceFile.getPath()); }
}

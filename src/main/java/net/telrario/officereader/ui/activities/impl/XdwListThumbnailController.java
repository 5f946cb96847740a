/*
 * Produces a list thumbnail for one file without blocking the main thread. A static single-thread
 * pool, shared by every instance, runs the ThumbnailTask jobs. Its queue holds 16 jobs, so start()
 * can be rejected; a rejection only clears source. The thumbnail, generationDone and closed fields
 * are guarded by lock and shared with the tasks. close() does its work once: it drops pending
 * main-thread callbacks, runs any cancelTask, recycles the bitmap and, if generation had not
 * finished, releases the generation claim through ThumbnailManager.finishGeneration.
 */
package net.telrario.officereader.ui.activities.impl;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import net.telrario.officereader.tasks.ThumbnailManager;
import net.telrario.officereader.ui.adapters.ThumbnailViewXdwItemAdapter;

import unnamed.ThreadNameFactory;
import unnamed.ThumbnailTask;

public final class XdwListThumbnailController implements AutoCloseable {
    public static final ThreadPoolExecutor threadPool;

    static {
        // When the queue is full, execute throws RejectedExecutionException, which start()
        // catches.
        BlockingQueue<Runnable> workQueue = new ArrayBlockingQueue<>(16);
        ThreadFactory threadFactory = new ThreadNameFactory((byte) 14);
        ThreadPoolExecutor executor = new ThreadPoolExecutor(1, 1, 30L, TimeUnit.SECONDS, workQueue, threadFactory);
        // Lets the single worker thread exit after 30 idle seconds, so no thread stays alive while
        // no thumbnails are requested.
        executor.allowCoreThreadTimeOut(true);
        threadPool = executor;
    }

    public final Context appContext;
    public final String filePath;
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    public final Object lock = new Object();
    /**
     * True while this controller holds a generation claim for filePath. The compareAndSet in
     * releaseGeneration makes the release happen at most once.
     */
    public final AtomicBoolean generating = new AtomicBoolean();
    /**
     * Set to null on close and on any start failure; it is volatile so pool threads see the
     * change.
     */
    public volatile ThumbnailViewXdwItemAdapter.Source source;
    public volatile boolean closed;
    public boolean started;
    public boolean running;
    public boolean generationDone;
    public Bitmap thumbnail;
    public String fileSignature;
    public String previousSignature;
    public final ThreadPoolExecutor executor = threadPool;
    public final ThumbnailTask task = new ThumbnailTask(this, (byte) 1);
    public Runnable cancelTask;

    public XdwListThumbnailController(Context context, String filePath, ThumbnailViewXdwItemAdapter.Source source) {
        // Keeps only the application context so no Activity is held. A null context leaves
        // appContext null, and start() then only clears source.
        this.appContext = context == null ? null : context.getApplicationContext();
        this.filePath = filePath;
        this.source = source;
    }

    public static void recycleBitmap(Bitmap bitmap) {
        if (bitmap != null && !bitmap.isRecycled()) bitmap.recycle();
    }

    /**
     * Decodes only the image bounds of the cached file. A thumbnail whose header gives no positive
     * width and height counts as broken.
     */
    public final boolean isCachedThumbnailValid() throws Exception {
        Context context = appContext;
        String path = filePath;
        if (!ThumbnailManager.isThumbnailFileExist(context, path)) return false;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        String thumbnailPath = ThumbnailManager.getThumbnailFilePath(context, path);
        BitmapFactory.decodeFile(thumbnailPath, options);
        if (options.outWidth > 0 && options.outHeight > 0) return true;
        // Undecodable cache entries are removed
        ThumbnailManager.deleteThumbnail(context, path);
        return false;
    }

    public final void releaseGeneration() {
        // Calls finishGeneration only if the claim was still held, so repeated calls from close
        // and the worker release it once.
        if (generating.compareAndSet(true, false)) ThumbnailManager.finishGeneration(filePath);
    }

    @Override
    public void close() {
        Bitmap bitmap;
        boolean generationWasIdle;
        synchronized (lock) {
            // Second and later calls return here without touching state.
            if (closed) return;
            closed = true;
            source = null;
            mainHandler.removeCallbacksAndMessages(null);
            bitmap = thumbnail;
            thumbnail = null;
            // If generation has not finished yet, close releases the claim itself at the end.
            generationWasIdle = !generationDone;
        }
        running = false;
        Runnable cancel = cancelTask;
        cancelTask = null;
        if (cancel != null) {
            try {
                // Errors from the cancel hook are swallowed so that the bitmap is still recycled
                // and the claim still released.
                cancel.run();
            } catch (RuntimeException | OutOfMemoryError ignored) {
            }
        }
        recycleBitmap(bitmap);
        if (generationWasIdle) releaseGeneration();
    }

    /**
     * Example: a 2048-byte file last modified at 5000 ms gives "2048:5000". Returns null when the
     * path is not a regular file.
     */
    public final String currentFileSignature() {
        File file = new File(filePath);
        if (!file.isFile()) return null;
        return file.length() + ":" + file.lastModified();
    }

    public void start() {
        // The checks below run at most once per controller, and never after close.
        if (started || closed) return;
        started = true;
        // Missing inputs mark the controller as having nothing to show, without queuing any work.
        if (appContext == null ||
                filePath == null ||
                filePath.isEmpty() ||
                source == null) {
            source = null;
            return;
        }
        try {
            executor.execute(new ThumbnailTask(this, (byte) 0));
        } catch (RuntimeException | OutOfMemoryError e) {
            source = null;
        }
    }
}

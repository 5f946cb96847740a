/*
 * Holds the process-wide PdfThumbnailRequests instance. get creates it lazily with a two-thread
 * cache executor, a one-thread render executor and a main-thread sink, and registers it as a
 * background-available listener with PdfiumWorkCoordinator. setPaused changes the pause flag under
 * the instance's lock: pausing bumps pauseGeneration, and resuming starts waiting entries. Both
 * methods synchronize on the class, so they cannot race on creating the instance.
 */
package net.telrario.officereader.tasks;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.shockwave.pdfium.PdfiumWorkCoordinator;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import unnamed.ActionRefreshListener;
import unnamed.ExecutorSink;
import unnamed.NamedThreadFactory;

public final class PdfListThumbnails {
    public static final int MAX_PIXELS = 320;
    public static PdfThumbnailRequests instance;

    public static ThreadPoolExecutor createExecutor(final int threads, final String label) {
        // A single-thread pool gets a priority queue, so waiting jobs run in the order the jobs
        // define. Wider pools use a FIFO queue.
        final BlockingQueue<Runnable> queue = threads == 1 ?
                new PriorityBlockingQueue<Runnable>() : new LinkedBlockingQueue<Runnable>();
        final ThreadPoolExecutor executor = new ThreadPoolExecutor(threads, threads, 30,
                TimeUnit.SECONDS, queue, new NamedThreadFactory((byte) 2, label));
        // Lets even core threads end after 30 idle seconds, so an idle pool holds no threads.
        executor.allowCoreThreadTimeOut(true);
        return executor;
    }

    public static synchronized void setPaused(final boolean paused) {
        final PdfThumbnailRequests current = instance;
        // Before the first get there is no instance, and the pause or resume is dropped.
        if (current == null) return;
        synchronized (current.lock) {
            current.paused = paused;
            if (paused) {
                //noinspection NonAtomicOperationOnVolatileField
                ++current.pauseGeneration;
            } else {
                current.startPendingTasks();
            }
        }
    }

    public static synchronized PdfThumbnailRequests get(final Context context) {
        if (instance == null) {
            final Handler mainHandler = new Handler(Looper.getMainLooper());
            instance = new PdfThumbnailRequests(new PdfThumbnailHelper(context.getApplicationContext()),
                    ThumbnailManager.generationTracker, createExecutor(2, "pdf-thumbnail-cache"),
                    createExecutor(1, "pdf-thumbnail-render"),
                    new ExecutorSink(mainHandler), null);
            PdfiumWorkCoordinator.addBackgroundAvailableListener(new ActionRefreshListener((byte) 0, instance));
        }
        return instance;
    }
}

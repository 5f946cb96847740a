/*
 * Runs a thumbnail-cache lookup for a file path on a small shared background pool and reports a
 * Boolean to a consumer. start builds the lookup action from the application context and path,
 * wraps it together with the new instance in a FutureTask, and queues it. cancel first clears the
 * callback, then cancels the future and removes it from the queue.
 */
package net.telrario.officereader.tasks;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.FutureTask;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import unnamed.NamedThreadFactory;
import unnamed.DispatchCallable;

/**
 * Runs thumbnail cache lookups away from the UI thread.
 */
public final class ThumbnailCacheCheck {

    /**
     * Two fixed threads share an unbounded queue, so extra lookups wait rather than being
     * rejected; idle threads exit after 30 seconds because core-thread timeout is enabled in the
     * static block.
     */
    public static final ThreadPoolExecutor executor =
            new ThreadPoolExecutor(
                    2,
                    2,
                    30L,
                    TimeUnit.SECONDS,
                    new LinkedBlockingQueue<>(),
                    new NamedThreadFactory((byte) 4, "thumbnail-cache-check"));
    public static final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Volatile so that a null set by cancel on one thread is seen by the worker thread.
     */
    public volatile Consumer<Boolean> callback;
    public final FutureTask<Boolean> future;

    static {
        executor.allowCoreThreadTimeOut(true);
    }

    public ThumbnailCacheCheck(DispatchCallable action, Consumer<Boolean> callback) {
        this.callback = callback;
        future = new FutureTask<>(new DispatchCallable(
                this,
                action,
                (byte) 10));
    }

    public static ThumbnailCacheCheck start(Context context,
                                            String filePath,
                                            Consumer<Boolean> callback) {

        Context appContext = context.getApplicationContext();
        if (appContext == null) {
            appContext = context;
        }

        DispatchCallable action = new DispatchCallable(appContext, filePath, (byte) 9);

        ThumbnailCacheCheck operation = new ThumbnailCacheCheck(action, callback);
        executor.execute(operation.future);

        return operation;
    }

    public void cancel() {
        callback = null;
        // Passing false lets a lookup that is already running finish; remove drops a still-queued
        // future from the work queue.
        future.cancel(false);
        executor.remove(future);
    }
}

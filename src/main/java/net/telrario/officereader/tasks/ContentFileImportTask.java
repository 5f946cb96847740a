/*
 * Runs a cancellable read of a content URI on a small shared pool and delivers the resulting pair
 * to a callback on the main thread. start wraps an EventDispatchAction reader in a FutureTask. The
 * worker stores the outcome in the volatile resultPair and posts dispatchRunnable, which calls
 * deliver. cancel, and cancelOnDestroy through a lifecycle observer, stop delivery: the callback
 * is cleared, queued work and posted runnables are removed, and the copy cancellation is
 * signalled.
 */
package net.telrario.officereader.tasks;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Pair;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;

import java.util.concurrent.FutureTask;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import net.telrario.officereader.global.ContentPathFinder;

import unnamed.CancellableReader;
import unnamed.EventDispatchAction;
import unnamed.LifecycleObserverAdapter;
import unnamed.ThreadFactoryImpl;

public final class ContentFileImportTask {
    public static final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * One pool is shared by every import task in the process.
     */
    public static final ThreadPoolExecutor executor = createExecutor();
    public final FutureTask future;
    /** Delivers the result on the main thread; also posted directly when the pool rejects the work. */
    public final Runnable dispatchRunnable;
    public final ContentPathFinder.CopyCancellation cancellation =
            new ContentPathFinder.CopyCancellation();
    public Consumer callback;
    public Lifecycle lifecycle;
    public LifecycleObserverAdapter observer;
    public volatile Pair resultPair;
    public boolean cancelled;

    private static ThreadPoolExecutor createExecutor() {
        // At most two threads run, with 32 queued. With both threads busy and the queue full, the
        // 35th concurrent submission is rejected.
        ThreadPoolExecutor activeExecutor = new ThreadPoolExecutor(
                2,
                2,
                30,
                TimeUnit.SECONDS,
                new LinkedBlockingQueue<>(32),
                new ThreadFactoryImpl((byte) 4));
        // Idle core threads exit after 30 seconds, so the pool keeps no threads when nothing is
        // importing.
        activeExecutor.allowCoreThreadTimeOut(true);
        return activeExecutor;
    }

    public static ContentFileImportTask start(Context context,
                                              Uri uri,
                                              String type,
                                              Consumer<Pair<String, String>> callback) {
        // The application context is preferred so the reader does not keep an activity context
        // alive.
        Context activeContext = context.getApplicationContext() == null
                ? context
                : context.getApplicationContext();
        ContentFileImportTask task = new ContentFileImportTask(
                new EventDispatchAction(activeContext, uri, type, (byte) 2),
                callback);
        try {
            executor.execute(task.future);
        } catch (RejectedExecutionException error) {
            // On rejection nothing is read, so the callback still runs once on the main thread but
            // receives a null resultPair.
            mainHandler.post(task.dispatchRunnable);
        }
        return task;
    }

    public ContentFileImportTask(CancellableReader reader,
                                  Consumer callback) {
        this.callback = callback;
        this.dispatchRunnable = this::deliver;
        // A failed or cancelled read leaves resultPair null; completion is posted unless the task
        // was cancelled meanwhile.
        this.future = new FutureTask<Void>(() -> {
            try {
                // If the task was cancelled before the worker started, the throw lands in the
                // catch and leaves resultPair null.
                cancellation.throwIfCancelled();
                resultPair = reader.readWithCancel(cancellation);
            } catch (Exception e) {
                resultPair = null;
            }
            if (!cancellation.isCancelled()) {
                mainHandler.post(dispatchRunnable);
            }
            return null;
        });
    }

    /**
     * Hands the result (null when the import failed) to the callback once, unless the task was
     * cancelled, and drops the lifecycle registration.
     */
    @SuppressWarnings("unchecked")
    public final void deliver() {
        if (cancelled) return;
        Consumer target = callback;
        // Clearing the callback before invoking it makes any further deliver call a no-op, so the
        // callback runs at most once.
        callback = null;
        releaseLifecycle();
        if (target != null) {
            target.accept(resultPair);
        }
    }

    public void cancel() {
        if (this.cancelled) return;
        this.cancelled = true;
        this.callback = null;
        this.releaseLifecycle();
        // cancel(true) interrupts a worker already running, and remove drops the future if it is
        // still waiting in the queue.
        this.future.cancel(true);
        executor.remove(this.future);
        // This drops a delivery that the worker already posted but the main thread has not yet
        // run.
        mainHandler.removeCallbacks(this.dispatchRunnable);
        // Signals the reader's cancellation object so a copy in progress can stop, and so the
        // worker skips posting its result.
        this.cancellation.cancel();
    }

    public ContentFileImportTask cancelOnDestroy(LifecycleOwner owner) {
        if (this.cancelled) return this;
        // Any earlier registration is dropped first, so a task keeps at most one observer.
        this.releaseLifecycle();
        Lifecycle activeLifecycle = owner.getLifecycle();
        this.lifecycle = activeLifecycle;
        // An owner that is already destroyed gets an immediate cancel instead of an observer.
        if (activeLifecycle.getCurrentState() == Lifecycle.State.DESTROYED) {
            this.cancel();
            return this;
        }
        this.observer = new LifecycleObserverAdapter((byte) 2, this);
        activeLifecycle.addObserver(this.observer);
        return this;
    }

    public final void releaseLifecycle() {
        Lifecycle activeLifecycle = this.lifecycle;
        // Both fields must be set for removal, since an observer is stored only after the
        // lifecycle.
        if (activeLifecycle != null && this.observer != null) {
            activeLifecycle.removeObserver(this.observer);
        }
        this.lifecycle = null;
        this.observer = null;
    }
}

/*
 * Runs a file-type check for a path on a shared single-thread executor and hands the result to
 * consumers, with optional cancellation tied to a Lifecycle. start and startOfficeViewer differ
 * only in the mode byte given to FileTypeCallable and in whether an error consumer is kept. Both
 * wrap the callable in a FutureTask through DispatchCallable. If the executor rejects the task,
 * they post fallbackRunnable to the main thread instead. cancel clears both consumers, detaches
 * any observer, and withdraws the task and any posted fallback.
 */
package net.telrario.officereader.tasks;

import android.os.Handler;
import android.os.Looper;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;

import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import net.telrario.office.util.DocumentZipDirectoryReadException;

import unnamed.DispatchCallable;
import unnamed.DispatchRunnable3;
import unnamed.FileTypeCallable;
import unnamed.LifecycleObserverAdapter;
import unnamed.ThreadFactoryImpl;

public final class FileTypeProbe {

    public static final ThreadPoolExecutor executor;

    static {
        // One worker thread runs the probes in submission order; up to 64 more wait in the queue,
        // and further submissions are rejected.
        executor = new ThreadPoolExecutor(
                1, 1, 30, TimeUnit.SECONDS,
                new LinkedBlockingQueue<>(64),
                new ThreadFactoryImpl((byte) 10)
        );
        // Lets the single thread exit after 30 idle seconds; the next execute creates a new one.
        executor.allowCoreThreadTimeOut(true);
    }

    public static final Handler mainHandler = new Handler(Looper.getMainLooper());

    public final FutureTask task;
    // Posted to the main thread when the executor rejects the task.
    public final DispatchRunnable3 fallbackRunnable;
    public Lifecycle lifecycle;
    public LifecycleObserverAdapter lifecycleObserver;
    public Consumer successCallback;
    public Consumer errorCallback;
    public String filePath;
    public DocumentZipDirectoryReadException readException;

    public FileTypeProbe(Callable callable, String filePath, Consumer successCallback, Consumer errorCallback) {
        this.successCallback = successCallback;
        this.errorCallback = errorCallback;
        this.filePath = filePath;
        this.fallbackRunnable = new DispatchRunnable3((byte) 10, this);
        this.task = new FutureTask<>(new DispatchCallable(this, callable, (byte) 3));
    }

    public static FileTypeProbe start(String filePath, Consumer<String> successCallback) {

        final FileTypeProbe probe =
                new FileTypeProbe(
                        new FileTypeCallable(filePath, (byte) 0),
                        filePath,
                        successCallback,
                        null
                );

        try {
            executor.execute(probe.task);
        } catch (RejectedExecutionException e) {
            // Rejection, for example with the queue full, still produces a probe; the fallback
            // then runs on the main thread.
            mainHandler.post(probe.fallbackRunnable);
        }

        return probe;
    }

    public static FileTypeProbe startOfficeViewer(
            String filePath,
            Consumer<String> successCallback,
            Consumer<DocumentZipDirectoryReadException> errorCallback
    ) {

        final FileTypeProbe probe = new FileTypeProbe(
                new FileTypeCallable(
                        filePath,
                        (byte) 1
                ),
                filePath,
                successCallback,
                errorCallback
        );

        try {
            executor.execute(probe.task);
        } catch (RejectedExecutionException e) {
            mainHandler.post(probe.fallbackRunnable);
        }

        return probe;
    }

    /**
     * Idempotent: cancel can be called more than once, and the null checks allow a call before any
     * observer exists.
     */
    public void cancel() {

        successCallback = null;
        errorCallback = null;

        if (lifecycle != null && lifecycleObserver != null) {
            lifecycle.removeObserver(lifecycleObserver);
        }

        lifecycle = null;
        lifecycleObserver = null;

        // cancel(true) interrupts the worker if the task is running, remove drops the task from
        // the queue if it has not started, and removeCallbacks drops a fallback posted after a
        // rejection.
        task.cancel(true);
        executor.remove(task);
        mainHandler.removeCallbacks(fallbackRunnable);
    }

    public FileTypeProbe cancelOnDestroy(LifecycleOwner owner) {

        this.lifecycle = owner.getLifecycle();

        // An owner that is already destroyed cancels
        // at once instead of registering an observer.
        if (lifecycle.getCurrentState() == Lifecycle.State.DESTROYED) {
            this.cancel();
            return this;
        }

        // The adapter is handed this probe; the method returns the probe for chaining after start.
        this.lifecycleObserver = new LifecycleObserverAdapter((byte) 4, this);
        this.lifecycle.addObserver(lifecycleObserver);

        return this;
    }
}

/*
 * Runs one password attempt to open an encrypted office file on a single background thread and
 * answers on the main thread. start hands an OfficeOpenRunnable the shared cancel flag, a weak
 * reference to the task and a main-thread executor. deliverResult clears the listener before
 * calling it, so a listener hears at most one result. When no live listener takes the result,
 * deliverResult deletes the decrypted file named by the result's label. A task cancelled before
 * start never queues work.
 */
package net.telrario.officereader.tasks;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.lang.ref.WeakReference;
import java.util.Objects;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import unnamed.DocumentUtils;
import unnamed.ErrorLogger;
import unnamed.ExecutorSink;
import unnamed.IntStringPair;
import unnamed.OfficeOpenRunnable;
import unnamed.ThreadFactoryImpl;
import unnamed.Wiper;

public final class OfficePasswordTask {
    public interface Listener {
        boolean onResult(final String password, final IntStringPair result);
    }

    public static final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * At most one worker thread runs, and it ends after 30 idle seconds. At most 4 jobs can wait,
     * and one more is rejected, which start reports as a failure.
     */
    public static final ThreadPoolExecutor executor = new ThreadPoolExecutor(0, 1, 30,
            TimeUnit.SECONDS, new ArrayBlockingQueue<Runnable>(4), new ThreadFactoryImpl((byte) 17));
    public static final Wiper wiper = new Wiper((byte) 17);
    /**
     * Cleared by cancel, and by deliverResult before the callback runs, so a listener is called at
     * most once.
     */
    public Listener listener;
    public final AtomicBoolean cancelled = new AtomicBoolean();
    public final AtomicBoolean running = new AtomicBoolean();

    public OfficePasswordTask(final Listener listener) {
        this.listener = listener;
    }

    public static void deliverResult(final WeakReference<OfficePasswordTask> taskRef,
                                     final AtomicBoolean cancelled,
                                     final Context appContext,
                                     final String password,
                                     final IntStringPair result,
                                     final Wiper wiper) {
        // Stays false when the task was cancelled, collected or already answered, or when the
        // callback returns false or throws. The finally block then deletes the decrypted file.
        boolean attached = false;
        try {
            final OfficePasswordTask task;
            if (!cancelled.get() && (task = taskRef.get()) != null && task.listener != null) {
                final Listener callback = task.listener;
                task.listener = null;
                attached = callback.onResult(password, result);
            }
        } catch (final RuntimeException e) {
            ErrorLogger.log(e);
        } finally {
            if (!attached) DocumentUtils.deleteDecryptedFile(appContext, result.label);
        }
    }

    /**
     * Sets the flag that start and deliverResult both check, and drops the listener so no later
     * result reaches it.
     */
    public void cancel() {
        cancelled.set(true);
        listener = null;
    }

    public void start(final Context context, final String path, final String password, final String secondaryExt) {
        final ThreadPoolExecutor executor = OfficePasswordTask.executor;
        final Handler mainHandler = OfficePasswordTask.mainHandler;
        Objects.requireNonNull(mainHandler);
        final ExecutorSink mainExecutor = new ExecutorSink(mainHandler);
        final Wiper wiper = OfficePasswordTask.wiper;
        final AtomicBoolean cancelled = this.cancelled;
        // A cancelled task, or one already started, returns without queuing work. running is only
        // ever set here, so each instance runs at most once.
        if (cancelled.get() || !this.running.compareAndSet(false, true)) return;
        // Only the application context goes to the worker, so the job does not hold an activity.
        final Context appContext = context.getApplicationContext();
        // Weak so a queued job does not keep a discarded task alive; deliverResult treats a
        // collected task as not attached.
        final WeakReference<OfficePasswordTask> taskRef = new WeakReference<>(this);
        try {
            executor.execute(new OfficeOpenRunnable(cancelled, wiper, appContext, path, password,
                    secondaryExt, mainExecutor, taskRef, (byte) 1));
        } catch (final RejectedExecutionException e) {
            ErrorLogger.log(e);
            // A full queue still produces a result on the main thread, so the caller always hears
            // back.
            // There is no decrypted file; any nonzero code reads as a failed open.
            final IntStringPair failure = new IntStringPair();
            failure.value = 2;
            mainExecutor.execute(() -> deliverResult(taskRef, cancelled, appContext, password, failure, wiper));
        }
    }
}

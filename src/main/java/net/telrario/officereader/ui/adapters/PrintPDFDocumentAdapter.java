/*
 * Serves an existing PDF file to the Android print framework. Layout reports a single
 * document-type PrintDocumentInfo, while onWrite hands the writing to a PrintWriteTask run on a
 * shared executor, with one pending task at most. State changes go through lock. cancel, reached
 * from onFinish or from attachToActivity when the activity is finishing, sets finished,
 * unregisters the lifecycle callbacks and cancels the pending task. The file is then deleted only
 * if deleteOnFinish is set and no task is pending.
 */
package net.telrario.officereader.ui.adapters;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.print.PageRange;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintDocumentInfo;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;

import net.telrario.officereader.R;
import net.telrario.officereader.utils.PrintUtils;

import unnamed.PrintExecutor;
import unnamed.PrintScheduler;
import unnamed.PrintWriteTask;
import unnamed.ScionContext;

public class PrintPDFDocumentAdapter extends PrintDocumentAdapter {

    /**
     * Static, so every adapter instance shares the same executor and scheduler.
     */
    public static final PrintExecutor DEFAULT_EXECUTOR = new PrintExecutor((byte) 1);

    public static final PrintScheduler DEFAULT_SCHEDULER = new PrintScheduler((byte) 18);

    /**
     * Held weakly, so this adapter does not keep the activity reachable.
     */
    public final WeakReference<Activity> activityRef;
    public final String documentName;
    public final String alreadyProcessingMessage;
    public final String failureMessage;
    public final PrintExecutor executor;
    public final PrintScheduler scheduler;
    public final String filePath;
    public final boolean deleteOnFinish;
    public final Object lock = new Object();
    /**
     * Guarded by lock. While it is non-null, further onWrite calls fail with
     * alreadyProcessingMessage and deleteFileIfUnused leaves the file alone.
     */
    public PrintWriteTask pendingTask;
    /**
     * Volatile so onLayout can read it without taking lock. Only cancel sets it, and it never
     * returns to false.
     */
    public volatile boolean finished;
    public Application application;
    /**
     * Non-null exactly while the callbacks are registered with application.
     */
    public ScionContext lifecycleCallbacks;

    public PrintPDFDocumentAdapter(Context context, String documentName, String filePath) {
        this(context, documentName, filePath, false);
    }

    public PrintPDFDocumentAdapter(
            Context context,
            String documentName,
            String filePath,
            boolean deleteOnFinish) {
        activityRef = new WeakReference<>(PrintUtils.getUsablePrintActivity(context));
        this.documentName = documentName;
        // Both messages are resolved here, so later failures need no context.
        this.alreadyProcessingMessage = context.getString(R.string.err_print_already_processing);
        this.failureMessage = context.getString(R.string.err_print_file);

        this.filePath = filePath;
        this.deleteOnFinish = deleteOnFinish;
        executor = DEFAULT_EXECUTOR;
        scheduler = DEFAULT_SCHEDULER;
        attachToActivity();
    }

    /**
     * Runs from the constructor and from onStart, and registers the callbacks at most once. It
     * does nothing if the activity has been collected, and cancels the job if the activity is
     * finishing or destroyed.
     */
    public final void attachToActivity() {
        synchronized (lock) {
            if (finished || lifecycleCallbacks != null) {
                return;
            }
            Activity activity = activityRef.get();
            if (activity == null) {
                return;
            }
            // cancel takes lock again; Java monitors are reentrant, so this nested acquire
            // succeeds.
            if (activity.isFinishing() || activity.isDestroyed()) {
                cancel(); // locked
                return;
            }

            application = activity.getApplication();
            lifecycleCallbacks = new ScionContext((byte) 0, this);
            application.registerActivityLifecycleCallbacks(lifecycleCallbacks);
        }
    }

    /**
     * Called from cancel while lock is held. A SecurityException from delete is swallowed and the
     * file stays.
     */
    public final void deleteFileIfUnused() {
        if (!finished || pendingTask != null || !deleteOnFinish) {
            return;
        }
        try {
            new File(filePath).delete();
        } catch (SecurityException ignored) {}
    }

    /**
     * Only the first call has any effect. The task is cancelled outside lock, and the deletion
     * check then takes lock again and reads pendingTask afresh.
     */
    public final void cancel() {
        PrintWriteTask task;
        synchronized (lock) {
            if (finished) {
                return;
            }
            finished = true;
            if (lifecycleCallbacks != null) {
                application.unregisterActivityLifecycleCallbacks(lifecycleCallbacks);
                lifecycleCallbacks = null;
                application = null;
            }
            task = pendingTask;
        }
        if (task != null) {
            task.cancel();
        }
        synchronized (lock) {
            deleteFileIfUnused();
        }
    }

    @Override
    public void onStart() {
        attachToActivity();
    }

    @Override
    public void onLayout(PrintAttributes oldAttributes,
                         PrintAttributes newAttributes,
                         CancellationSignal cancellationSignal,
                         LayoutResultCallback layoutResultCallback,
                         Bundle metadata) {

        // After finish, layout returns without calling the callback at all.
        if (finished) {
            return;
        }

        PrintDocumentInfo info = null;
        RuntimeException failure = null;
        if (!cancellationSignal.isCanceled()) {
            try {
                info = new PrintDocumentInfo.Builder(documentName)
                        .setContentType(PrintDocumentInfo.CONTENT_TYPE_DOCUMENT)
                        .build();
            } catch (RuntimeException e) {
                failure = e;
            }
        }

        try {
            if (cancellationSignal.isCanceled()) {
                layoutResultCallback.onLayoutCancelled();
            } else if (failure != null) {
                layoutResultCallback.onLayoutFailed(failureMessage);
            } else {
                // The true argument reports that the layout changed.
                layoutResultCallback.onLayoutFinished(info, true);
            }
        } catch (RuntimeException e) {
            // callback failures are ignored
        }
    }

    @Override
    public void onWrite(PageRange[] pages,
                        ParcelFileDescriptor destination,
                        CancellationSignal cancellationSignal,
                        WriteResultCallback writeResultCallback) {
        // The task is built before taking lock. If the adapter is finished, or another write is
        // pending, it is released without running.
        PrintWriteTask task =
                new PrintWriteTask(this, destination, cancellationSignal, writeResultCallback);
        boolean busy;
        synchronized (lock) {
            if (finished) {
                task.release();
                return;
            }
            busy = pendingTask != null;
            if (!busy) {
                pendingTask = task;
            }
        }
        if (busy) {
            task.release();
            // A busy adapter also reports failure, so the framework gets an answer for this write.
            task.fail(new IOException(alreadyProcessingMessage));
            return;
        }

        // Registered only after the task became pending, so a framework cancel reaches the task
        // that is actually queued.
        cancellationSignal.setOnCancelListener(task::cancel);
        try {
            executor.execute(task);
        } catch (RuntimeException e) {
            // If the executor throws on submission, the exception is passed to the task's
            // failWith.
            task.failWith(e);
        }
    }

    @Override
    public void onFinish() {
        cancel();
    }

}

/*
 * Drives printing, or conversion to PDF, of a document page by page through a script runner. Each
 * page is requested with requestPrintPage, and the script answers through onPrintPageReady with a
 * JPEG data URL. Rendering work is queued on a single-thread executor owned by this controller.
 * Only one ConversionTask is active at a time, held in currentJob. Its started and finished flags
 * are guarded by job.lock. Cancelling goes through cancelJob, which tells the script, dismisses
 * the progress UI and lets abortJob queue a cleanup task. A page that is not delivered within 30
 * seconds fails the job.
 */
package net.telrario.officereader.ui.activities.impl;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Consumer;

import net.telrario.officereader.R;
import net.telrario.officereader.converters.ConversionProgressDialog;
import net.telrario.officereader.utils.JpegPdfWriter;
import net.telrario.officereader.utils.PrintUtils;

import unnamed.ActivityContextHolder;
import unnamed.ConversionTask;
import unnamed.LoadingHandle;
import unnamed.ThreadNameFactory;
import unnamed.PrintHandle;
import unnamed.PrintPageTask;
import unnamed.PrintTask;
import unnamed.RunnableDispatcher2;
import unnamed.TaggedValueHolder;
import unnamed.TaskRunnable;
import unnamed.ToastHelper;

public final class XdwPrintController implements AutoCloseable {
    public static final ExecutorService sharedExecutor = Executors.newSingleThreadExecutor(
            new ThreadNameFactory((byte) 15));
    /**
     * Upper bound on the length of the data URL string, 4 MiB of characters, checked before any
     * decoding.
     */
    public static final int MAX_DATA_URL_LENGTH = 4 * 1024 * 1024;

    public final ActivityContextHolder printContext;
    public final ExecutorService renderExecutor;
    /**
     * The static shared executor, used only when renderExecutor rejects work, for example after
     * close() has shut it down.
     */
    public final ExecutorService fallbackExecutor;
    public final Consumer scriptRunner;
    public final Runnable onJobFinished;
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    public volatile boolean closed;
    public ConversionTask currentJob;
    /**
     * Page request counter shared by every job of this controller. Each request gets the next
     * value as its id, which the script echoes back.
     */
    public int pageCounter;

    public XdwPrintController(Activity activity, Context appContext, Consumer<String> scriptRunner,
            Runnable onJobFinished) {
        this.printContext = new ActivityContextHolder(activity, appContext);
        this.renderExecutor = Executors.newSingleThreadExecutor(new ThreadNameFactory((byte) 16));
        this.scriptRunner = scriptRunner;
        this.onJobFinished = onJobFinished;
        this.fallbackExecutor = sharedExecutor;
    }

    /**
     * Best-effort cleanup: a failure while closing the writer is ignored, and the partial output
     * file is deleted. Both fields are set to null, so a second call does nothing.
     */
    public static void releaseJob(ConversionTask job) {
        JpegPdfWriter pdfWriter = job.pdfWriter;
        if (pdfWriter != null) {
            try {
                pdfWriter.close();
            } catch (IOException | RuntimeException ignored) {
            }
            job.pdfWriter = null;
        }
        File outputFile = job.outputFile;
        if (outputFile != null) {
            outputFile.delete();
            job.outputFile = null;
        }
    }

    /**
     * Accepts finite positive sizes up to 14400; NaN, infinities, zero and negative values are
     * rejected.
     */
    public static boolean isValidPageSize(double value) {
        return !Double.isNaN(value) && !Double.isInfinite(value) &&
                value > 0 && value <= 14400;
    }

    /**
     * If the render executor refuses the task, the job is cancelled as failed. Unless cleanup is
     * already marked, resources are then released on the shared executor, or on the calling thread
     * if that executor also refuses.
     */
    public final void submitRender(ConversionTask job, Runnable task) {
        try {
            renderExecutor.execute(new TaskRunnable(this, job, task, (byte) 28));
        } catch (RuntimeException | OutOfMemoryError e) {
            if (!job.cancelled) cancelJob(job, true);
            synchronized (job.lock) {
                // The finished and started flags make sure fallback cleanup is scheduled at most
                // once per job.
                if (job.finished) return;
                job.finished = true;
                if (job.started) return;
                job.started = true;
            }
            // Render executor rejected the task; release resources on the shared executor
            try {
                fallbackExecutor.execute(new PrintTask(this, job, (byte) 4));
            } catch (RuntimeException | OutOfMemoryError ignored) {
                releaseJobResources(job);
            }
        }
    }

    public final void onJobCompleted(ConversionTask job) {
        // Completions from a job that is no longer current are ignored.
        if (currentJob != job) return;
        currentJob = null;
        // Also called when a job starts, so the owner can refresh its state through isPrinting().
        onJobFinished.run();
        // A toast is shown only for failed jobs, and only while the controller is open and the
        // activity can still show it.
        if (!job.failed || closed || !PrintUtils.isPrintContextUsable(printContext.activity)) {
            return;
        }
        if (job.hasListener()) {
            ToastHelper.showToast(printContext.activity, R.string.msg_convert_file_err);
        } else {
            ToastHelper.showToast(printContext.activity, R.string.err_print_file);
        }
    }

    public boolean isPrinting() {
        return currentJob != null;
    }

    public void start(String pageCount, int pageTotal) {
        startJob(pageCount, pageTotal, null, null);
    }

    public void startConversion(String pageCount, int pageTotal, File sourceFile,
            Consumer<File> progressListener) {
        // Repeats the startJob guards, so a missing file or listener produces a toast only when a
        // job could actually have started.
        if (closed || currentJob != null ||
                !PrintUtils.isPrintContextUsable(printContext.activity)) return;
        if (sourceFile == null || progressListener == null) {
            ToastHelper.showToast(printContext.activity, R.string.msg_convert_file_err);
            return;
        }
        startJob(pageCount, pageTotal, sourceFile, progressListener);
    }

    public final void startJob(String pageCount, int pageTotal, File sourceFile,
            Consumer progressListener) {
        if (closed || currentJob != null ||
                !PrintUtils.isPrintContextUsable(printContext.activity)) return;
        // Page totals outside 1..1000 and empty labels are rejected. The error message depends on
        // whether a listener was given: conversion error with a listener, print error without.
        if (pageTotal < 1 || pageTotal > 1000 ||
                pageCount == null || pageCount.isEmpty()) {
            if (progressListener != null) {
                ToastHelper.showToast(printContext.activity, R.string.msg_convert_file_err);
            } else {
                ToastHelper.showToast(printContext.activity, R.string.err_print_file);
            }
            return;
        }
        // Only printing goes through the print start check; conversion skips it.
        if (progressListener == null &&
                !PrintUtils.tryStartPrint(printContext.activity)) {
            return;
        }
        ConversionTask job = new ConversionTask(pageCount, pageTotal, sourceFile,
                progressListener);
        currentJob = job;
        onJobFinished.run();

        PrintHandle progressState;
        if (job.hasListener()) {
            RunnableDispatcher2 listener = new RunnableDispatcher2((byte) 19, this);
            ConversionProgressDialog dialog = ConversionProgressDialog.show(
                    printContext.activity, pageCount, listener);
            // A null dialog means the UI could not be shown, and the job is then cancelled below.
            progressState = dialog != null ? new LoadingHandle((byte) 28, dialog) : null;
        } else {
            RunnableDispatcher2 dismissedListener = new RunnableDispatcher2((byte) 19, this);
            ConversionProgressDialog dialog = ConversionProgressDialog.showLoading(
                    printContext.activity, pageCount, R.string.lbl_print,
                    R.drawable.ic_printer_24dp, dismissedListener);
            progressState = dialog != null ? new LoadingHandle((byte) 26, dialog) : null;
        }
        job.outputState = progressState;
        // The dialog may have been dismissed while it was being shown
        if (job.cancelled) {
            job.outputState = null;
            if (progressState != null) progressState.dismiss();
            return;
        }
        // cancel() acts on currentJob, which is this job because it was set just above.
        if (progressState == null) {
            cancel();
            return;
        }
        submitRender(job, new PrintTask(this, job, (byte) 5));
    }

    public void onPrintPageReady(int jobId, int pageIndex, double pageWidth,
            double pageHeight, String dataUrl) {
        ConversionTask job = currentJob;
        // Accepts a page only for the current, uncancelled job while a request is outstanding.
        // jobId must equal job.pagesDone and pageIndex must equal job.pageTotal, matching the
        // values sent in requestPrintPage.
        if (closed || job == null || job.cancelled || !job.skipExisting ||
                job.pagesDone != jobId || job.pageTotal != pageIndex) return;
        // Clearing the flag first means a duplicate callback for the same request is dropped.
        job.skipExisting = false;
        if (!isValidPageSize(pageWidth) || !isValidPageSize(pageHeight) ||
                dataUrl == null || dataUrl.length() > MAX_DATA_URL_LENGTH ||
                !dataUrl.startsWith("data:image/jpeg;base64,")) {
            abortJob(job, true);
            return;
        }

        if (pageIndex + 1 == job.pageCount) {
            mainHandler.removeCallbacks(job.conversionState);
        }
        submitRender(job, new PrintPageTask(this, job, dataUrl, pageWidth,
                pageHeight, pageIndex));
    }

    public void cancel() {
        ConversionTask job = currentJob;
        if (job == null || job.cancelled) return;
        abortJob(job, false);
    }

    @Override
    public void close() {
        // Runs once. It cancels any running job without marking it failed, and shutdown still lets
        // already queued render tasks run.
        if (closed) return;
        closed = true;
        cancel();
        if (renderExecutor != null) renderExecutor.shutdown();
    }

    /**
     * Whatever releaseJob throws, started is reset and a completion task is posted to the main
     * thread.
     */
    public final void releaseJobResources(ConversionTask job) {
        try {
            releaseJob(job);
        } finally {
            synchronized (job.lock) {
                job.started = false;
            }
            mainHandler.post(new PrintTask(this, job, (byte) 2));
        }
    }

    public final void requestPage(ConversionTask job) {
        if (closed || currentJob != job || job.cancelled) return;
        if (!PrintUtils.isPrintContextUsable(printContext.activity)) {
            cancel();
            return;
        }
        // Stops before the increment would overflow the counter and reuse ids.
        if (pageCounter == Integer.MAX_VALUE) {
            abortJob(job, true);
            return;
        }

        // Example: after two earlier requests pageCounter is 2, so this page is requested with id
        // 3.
        job.pagesDone = ++pageCounter;
        job.skipExisting = true;
        // Fails the job if the page is not delivered in time
        PrintTask timeoutTask = new PrintTask(this, job, (byte) 1);
        job.conversionState = timeoutTask;
        mainHandler.postDelayed(timeoutTask, 30_000);
        try {
            // If the script call throws, abortJob goes through cancelJob, which removes the
            // timeout that was just posted.
            scriptRunner.accept("requestPrintPage(" + job.pageTotal + "," +
                    job.pagesDone + ")");
        } catch (RuntimeException | OutOfMemoryError e) {
            abortJob(job, true);
        }
    }

    public final void abortJob(ConversionTask job, boolean failed) {
        // Only the first cancellation of the current job queues the cleanup task.
        if (!cancelJob(job, failed)) return;
        submitRender(job, new PrintTask(this, job, (byte) 6));
    }

    public final boolean cancelJob(ConversionTask job, boolean failed) {
        if (currentJob != job || job.cancelled) return false;
        job.cancelled = true;
        job.failed = failed;
        PrintTask conversionState = job.conversionState;
        if (conversionState != null) mainHandler.removeCallbacks(conversionState);
        // pagesDone 0 means no page was ever requested, so there is nothing for the script to
        // cancel.
        if (job.pagesDone > 0) {
            try {
                scriptRunner.accept("cancelPrintPage(" + job.pagesDone + ")");
            } catch (RuntimeException | OutOfMemoryError ignored) {
            }
        }
        PrintHandle state = job.outputState;
        job.outputState = null;
        if (state != null) state.dismiss();
        return true;
    }
}

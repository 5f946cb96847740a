/*
 * Runs one file conversion at a time, to pdf or docx, on behalf of an activity that it holds only
 * weakly. startConversion checks the owner and the input path, dismisses any earlier result
 * dialog, records a new request with its destination directory and shows a progress dialog whose
 * cancel action calls cancelConversion. submitTask then queues the request's work on a
 * single-thread executor. submitTask and cancelConversion both end in finishConversion, which
 * removes an uncommitted output file and posts one publishing runnable to the main thread. close
 * cancels the current and pending requests, stops the executor and detaches the lifecycle
 * observer.
 */
package net.telrario.officereader.converters;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.webkit.WebView;

import androidx.annotation.NonNull;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.nio.charset.StandardCharsets;
import java.util.UUID;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.atomic.AtomicBoolean;

import net.telrario.office.system.DocumentFailureReporter;
import net.telrario.officereader.AppConstants;
import net.telrario.officereader.R;
import net.telrario.officereader.utils.DialogUtils;

import unnamed.CompatPermissions;
import unnamed.DialogDismissObserver;
import unnamed.EventDispatchAction;
import unnamed.HostActivity;
import unnamed.IoAction;
import unnamed.LifecycleRegistry;
import unnamed.LifecycleState;
import unnamed.Logger2;
import unnamed.MultiTaskHandler;
import unnamed.SerialTaskRunner;
import unnamed.TaskRunnable;
import unnamed.ToastHelper;
import unnamed.UdfConversionRequest;
import unnamed.WebViewHelper;
import unnamed.ErrorReporter2;

public final class UdfConversionController implements AutoCloseable {

    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * With a single worker thread, queued conversion work runs one job after another, never in
     * parallel.
     */
    public final ExecutorService executor = Executors.newSingleThreadExecutor();
    public final DocumentFailureReporter failureReporter = new DocumentFailureReporter();
    /**
     * The weak reference keeps the controller from holding the activity reachable by itself.
     */
    public final WeakReference<HostActivity> ownerRef;
    /**
     * The application context outlives the activity, so permission checks and app directory
     * lookups still work after the activity is gone.
     */
    public final Context appContext;
    public final DialogDismissObserver lifecycleObserver;
    /**
     * Set once by close and read by startConversion, submitTask and throwIfCancelled.
     */
    public final AtomicBoolean closed = new AtomicBoolean();

    /**
     * Result dialog from an earlier conversion, dismissed when a new conversion starts and on
     * close.
     */
    public OpenConvertedDocDialog conversionDialog;

    /**
     * Volatile because these fields are read both on the main thread and from executor work.
     */
    public volatile UdfConversionRequest currentTask;
    public volatile UdfConversionRequest pendingTask;
    public volatile UdfConversionRequest printingRequest;

    public UdfConversionController(HostActivity owner) {
        if (owner == null) {
            ErrorReporter2.fail("Missing conversion owner");
            // A null owner is reported first, and then the constructor throws a
            // NullPointerException.
            throw null;
        }
        ownerRef = new WeakReference<>(owner);
        appContext = owner.getApplicationContext();
        lifecycleObserver = new DialogDismissObserver((byte) 6, this);
        // The observer registered here is removed again in close.
        owner.getLifecycle().addObserver(lifecycleObserver);
    }

    public void convertPdf(String filePath, WebView webView) {
        // When the web view check fails, nothing is started, so no progress dialog appears.
        if (!WebViewHelper.isAlive(webView)) {
            return;
        }
        // A null result means the request was refused or already cancelled, and it has already
        // been cleaned up.
        UdfConversionRequest task = startConversion(filePath, "pdf");
        if (task == null) {
            return;
        }
        UdfConversionRequest request = task;
        submitTask(request, new EventDispatchAction(this, request, webView, (byte) 16));
    }

    public void convertDocx(String filePath) {
        UdfConversionRequest task = startConversion(filePath, "docx");
        if (task == null) {
            return;
        }
        UdfConversionRequest request = task;
        MultiTaskHandler docxExport = new MultiTaskHandler(this, request, (byte) 23);
        submitTask(request, docxExport::run);
    }

    /**
     * Returns null without creating a request if the owner is unusable, the controller is closed,
     * another request is running or the path is blank. The first case gives no feedback; the last
     * two show a toast.
     */
    public final UdfConversionRequest startConversion(String filePath, @NonNull String outputExtension) {
        HostActivity owner = getOwner();
        if (owner == null || closed.get()) {
            return null;
        }
        if (isRunning()) {
            ToastHelper.show(owner, R.string.lbl_loading_wait);
            return null;
        }
        if (filePath == null || filePath.trim().isEmpty()) {
            ToastHelper.show(owner, R.string.msg_convert_file_err);
            return null;
        }

        // Only one result dialog is kept, so any earlier one is closed before a new conversion
        // begins.
        OpenConvertedDocDialog oldDialog = conversionDialog;
        if (oldDialog != null) {
            DialogUtils.dismiss(oldDialog.dialog);
        }
        conversionDialog = null;

        UdfConversionRequest task =
                new UdfConversionRequest(destinationDirectory(), filePath, outputExtension);
        // Set before the dialog is shown, so isRunning reports busy and close can cancel this
        // request.
        currentTask = task;

        task.progressDialog = ConversionProgressDialog.show(
                owner,
                filePath,
                () -> cancelConversion(task));
        // The dialog may fail to show, or may be cancelled while it is showing. Either way the
        // request is cancelled, which also finishes it.
        if (task.progressDialog == null || task.cancelled.get()) {
            cancelConversion(task);
            return null;
        }
        return task;
    }

    public final void submitTask(UdfConversionRequest task, IoAction work) {
        // A request cancelled between creation and submission is finished without its work ever
        // running.
        if (task.cancelled.get() || closed.get()) {
            finishConversion(task, null, null);
            return;
        }
        try {
            TaskRunnable runnable = new TaskRunnable(this, work, task, (byte) 10);
            Future<?> future = executor.submit(runnable);
            // The future is stored so that cancelConversion can interrupt the running work.
            task.future = future;
        } catch (RejectedExecutionException exception) {
            finishConversion(task, null, null);
        }
    }

    /**
     * The output file is deleted before the flag check, so a repeated call still cleans up. The
     * compareAndSet posts the publishing runnable at most once per request. For example, if
     * cancelConversion runs and the work later reports a failure, only the first call publishes.
     */
    public final void finishConversion(UdfConversionRequest task, File destination, Throwable failure) {
        deleteOutputFile(task);
        if (!task.finished.compareAndSet(false, true)) {
            return;
        }
        SerialTaskRunner publishTask = new SerialTaskRunner(this, task, failure, destination, (byte) 19);
        mainHandler.post(publishTask);
    }

    public final void cancelConversion(UdfConversionRequest task) {
        // The flag is set before the interrupt, so throwIfCancelled sees it as soon as the worker
        // wakes up.
        task.cancelled.set(true);
        Future<?> future = task.future;
        if (future != null) {
            future.cancel(true);
        }
        finishConversion(task, null, null);
    }

    /**
     * Work can call this between steps to stop with a CancellationException once the controller is
     * closed, the request is cancelled or the thread is interrupted.
     */
    public final void throwIfCancelled(UdfConversionRequest task) {
        if (closed.get() || task.cancelled.get() || Thread.currentThread().isInterrupted()) {
            throw new CancellationException("UYAP conversion cancelled");
        }
    }

    public File destinationDirectory() {
        boolean hasStorageAccess;
        // On API 30 and above, all-files access is required. Below that, the write permission is
        // required, and on API 29 legacy storage mode as well.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            hasStorageAccess = Environment.isExternalStorageManager();
        } else {
            hasStorageAccess = androidx.core.content.ContextCompat.checkSelfPermission(appContext, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED;
            if (Build.VERSION.SDK_INT == Build.VERSION_CODES.Q) {
                hasStorageAccess &= Environment.isExternalStorageLegacy();
            }
        }
        if (hasStorageAccess) {
            String relativePath = AppConstants.CONVERT_CHILD_PATH;
            // Leading separators are stripped so that the path resolves beneath the external
            // storage root; for example "/x/y" becomes "x/y".
            while (relativePath.startsWith(File.separator)) {
                relativePath = relativePath.substring(1);
            }
            return new File(Environment.getExternalStorageDirectory(), relativePath);
        }
        // Falls back to app-specific external storage, or to internal storage when external
        // storage is unavailable.
        File externalFiles = appContext.getExternalFilesDir(null);
        if (externalFiles == null) {
            externalFiles = appContext.getFilesDir();
        }
        return new File(externalFiles, "Converted Files");
    }

    public final File createUniqueOutputFile(UdfConversionRequest task) throws IOException {
        throwIfCancelled(task);
        File destinationDir = task.destinationDir.getCanonicalFile();
        if (!destinationDir.isDirectory() && !destinationDir.mkdirs()) {
            Logger2.warn("UYAP conversion directory unavailable");
            return null;
        }
        String baseName = new File(task.sourcePath).getName();
        int extensionIndex = baseName.lastIndexOf('.');
        // Only a dot after the first character counts as an extension, so "a.b.txt" becomes "a.b"
        // while ".cfg" stays ".cfg".
        if (extensionIndex > 0) {
            baseName = baseName.substring(0, extensionIndex);
        }
        if (baseName.isEmpty() || baseName.equals(".") || baseName.equals("..")) {
            baseName = "document";
        }
        int maximumCharacters = 80;
        // The name is truncated by code points rather than chars, so a surrogate pair is never
        // split.
        if (baseName.codePointCount(0, baseName.length()) > maximumCharacters) {
            int endIndex = baseName.offsetByCodePoints(0, maximumCharacters);
            baseName = baseName.substring(0, endIndex);
        }
        int maxUtf8Bytes = 160;
        // Code points are then dropped from the end until the UTF-8 form fits. For example, 80
        // three-byte characters (240 bytes) are cut to 53 characters (159 bytes).
        while (baseName.getBytes(StandardCharsets.UTF_8).length > maxUtf8Bytes) {
            int endIndex = baseName.offsetByCodePoints(baseName.length(), -1);
            baseName = baseName.substring(0, endIndex);
        }

        File source = new File(task.sourcePath).getCanonicalFile();
        int maxAttempts = 8;
        // Each attempt tries a name such as "report (<random UUID>).pdf". A candidate is skipped
        // if it already exists or resolves to the source file, and null is returned after 8 failed
        // attempts.
        for (int attempt = 0; attempt < maxAttempts; attempt++) {
            File candidate = new File(destinationDir,
                    baseName + " (" + UUID.randomUUID() + ")." + task.extension);
            boolean exists = candidate.exists();
            if (!exists && !candidate.getCanonicalFile().equals(source)) {
                return candidate;
            }
        }
        Logger2.warn("UYAP unique conversion destination unavailable");
        return null;
    }

    public static void deleteOutputFile(UdfConversionRequest task) {
        // Once a request is committed its output is kept. Before that, a partial file is removed,
        // and the result of delete is ignored.
        if (task.committed.get()) {
            return;
        }
        File destination = task.outputFile;
        if (destination == null) {
            return;
        }
        try {
            if (destination.exists()) {
                destination.delete();
            }
        } catch (SecurityException ignored) {
            // Best effort cleanup.
        }
    }

    @Override
    public void close() {
        // The compareAndSet makes close run only once, even when it is called repeatedly or from
        // several threads.
        if (!closed.compareAndSet(false, true)) {
            return;
        }
        UdfConversionRequest task = currentTask;
        if (task != null) {
            cancelConversion(task);
        }
        task = pendingTask;
        if (task != null) {
            // The pending request is only flagged and its file removed; no publishing runnable is
            // posted for it.
            task.cancelled.set(true);
            deleteOutputFile(task);
        }
        pendingTask = null;
        // shutdownNow interrupts any work still running and rejects later submissions.
        executor.shutdownNow();

        OpenConvertedDocDialog dialog = conversionDialog;
        if (dialog != null) {
            DialogUtils.dismiss(dialog.dialog);
        }
        conversionDialog = null;
        HostActivity owner = ownerRef.get();
        if (owner != null) {
            owner.getLifecycle().removeObserver(lifecycleObserver);
        }
    }

    public boolean isRunning() {
        return currentTask != null || pendingTask != null;
    }

    public final HostActivity getOwner() {
        HostActivity owner = ownerRef.get();
        // Returns null when the activity has been collected, is finishing or destroyed, or is not
        // yet STARTED, so no dialog or toast is shown on an inactive screen.
        if (owner == null || owner.isFinishing() || owner.isDestroyed()
                || !((LifecycleRegistry) owner.getLifecycle()).currentState.isAtLeast(LifecycleState.STARTED)) {
            return null;
        }
        return owner;
    }
}

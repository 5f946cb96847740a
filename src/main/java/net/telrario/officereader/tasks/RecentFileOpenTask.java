/*
 * Checks whether a recent file can still be opened and starts a background import of a recent item
 * whose outcome goes to the caller's Result consumer. checkLocalFile tests a local path
 * synchronously. start copies the item into a fresh RecentItem and builds an operation and a
 * callback runner that share one mime-type reference. It then submits the resulting
 * ContentFileImportTask to that class's executor, posting to its main handler instead if the
 * executor refuses the work. The returned wrapper forwards cancellation, including cancellation
 * tied to a lifecycle owner's destruction, to the import task.
 */
package net.telrario.officereader.tasks;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;

import net.telrario.officereader.model.RecentItem;

import unnamed.EventDispatchAction;
import unnamed.FileExtensions;
import unnamed.ConsumerCallback;
import androidx.lifecycle.LifecycleOwner;

public final class RecentFileOpenTask {

    /**
     * Reasons a recent file cannot be opened; checkLocalFile yields MISSING, UNREADABLE or EMPTY,
     * and null when none of them applies.
     */
    public enum Failure {
        MISSING,
        UNREADABLE,
        EMPTY,
        SOURCE_UNAVAILABLE
    }

    /**
     * Outcome handed to the callback; every field is final and set once in the constructor.
     */
    public static final class Result {
        public final String path;
        public final String sourceUri;
        public final String mimeType;
        public final Failure failure;

        public Result(String path, String sourceUri, String mimeType, Failure failure) {
            this.path = path;
            this.sourceUri = sourceUri;
            this.mimeType = mimeType;
            this.failure = failure;
        }
    }

    public final ContentFileImportTask task;

    public RecentFileOpenTask(ContentFileImportTask task) {
        this.task = task;
    }

    /**
     * Returns null for an existing, readable regular file that holds at least one byte, or that is
     * empty but has a text, code, markdown or HTML extension; an empty file with any other
     * extension yields EMPTY.
     */
    public static Failure checkLocalFile(String path) {
        if (path == null || path.isEmpty()) return Failure.MISSING;
        try {
            File file = new File(path);
            if (!file.exists()) return Failure.MISSING;
            if (!file.isFile() || !file.canRead()) return Failure.UNREADABLE;

            try (FileInputStream inputStream = new FileInputStream(file)) {
                // Reading a single byte is enough to tell empty from non-empty, since -1 means the
                // stream ended at once; the extension checks run only for empty files because the
                // || short-circuits.
                if (inputStream.read() != -1
                        || FileExtensions.hasExtensionIn(path, FileExtensions.textFormats)
                        || FileExtensions.hasExtensionIn(path, FileExtensions.codeFormats)
                        || FileExtensions.hasExtensionIn(path, FileExtensions.markdownFormats)
                        || FileExtensions.hasExtensionIn(path, FileExtensions.htmlFormats)) {
                    return null;
                }
                return Failure.EMPTY;
            }
        } catch (IOException | SecurityException e) {
            // Failures while opening or reading, and permission denials from the existence and
            // access checks, are reported as UNREADABLE rather than thrown.
            return Failure.UNREADABLE;
        }
    }

    public static RecentFileOpenTask start(Context context,
                                           RecentItem item,
                                           Consumer<Result> callback) {
        // The application context is handed to the background work instead of the caller's
        // context, with the caller's context as the fallback when none is returned.
        Context appContext = context.getApplicationContext();
        if (appContext == null) appContext = context;
        // Only the three fields the import uses are copied, so later changes to the caller's item
        // do not affect work that is already queued.
        RecentItem snapshot = new RecentItem();
        snapshot.fileFullPath = item.fileFullPath;
        snapshot.dataString = item.dataString;
        snapshot.dataType = item.dataType;

        // The same reference goes to both the operation and the callback runner, so a value one
        // side sets is visible to the other.
        AtomicReference<String> sourceMimeTypeRef = new AtomicReference<>();
        EventDispatchAction operation = new EventDispatchAction(
                appContext,
                snapshot,
                sourceMimeTypeRef,
                (byte) 11);
        ConsumerCallback callbackRunner = new ConsumerCallback(
                sourceMimeTypeRef,
                callback,
                (byte) 15);
        ContentFileImportTask importTask = new ContentFileImportTask(operation, callbackRunner);
        try {
            ContentFileImportTask.executor.execute(importTask.future);
        } catch (RejectedExecutionException e) {
            // Fall back to the main-thread handler when the executor rejects the work.
            ContentFileImportTask.mainHandler.post(importTask.dispatchRunnable);
        }
        return new RecentFileOpenTask(importTask);
    }

    public void cancel() {
        task.cancel();
    }

    /**
     * Returns this so the call can be chained directly after start.
     */
    public RecentFileOpenTask cancelOnDestroy(LifecycleOwner owner) {
        task.cancelOnDestroy(owner);
        return this;
    }
}

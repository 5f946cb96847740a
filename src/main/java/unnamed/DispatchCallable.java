/*
 * A Callable that runs one of several background jobs, chosen by opcode. Each job casts receiver
 * and payload to its own types. Opcode 0 checks whether a viewer activity can read the file named
 * by an intent snapshot, then posts the task's completion runnable to the main handler. Opcode 9
 * asks ThumbnailManager whether a thumbnail file exists. Opcode 10 runs another DispatchCallable
 * and posts its boolean result through a ResultDispatcher. Opcode 3 runs a detector Callable to
 * get a file path, then posts the probe's fallback runnable. Any other opcode returns null.
 */
package unnamed;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Set;
import java.util.concurrent.Callable;

import net.telrario.office.util.DocumentZipDirectoryReadException;
import net.telrario.officereader.tasks.ContentFileImportTask;
import net.telrario.officereader.tasks.FileTypeProbe;
import net.telrario.officereader.tasks.ThumbnailCacheCheck;
import net.telrario.officereader.tasks.ThumbnailManager;
import net.telrario.officereader.ui.activities.BaseViewerActivity;
import net.telrario.officereader.ui.activities.IntentSnapshot;

import org.apache.commons.compress.archivers.zip.ParallelScatterZipCreator;
import org.apache.commons.compress.archivers.zip.ZipArchiveEntryRequest;
import org.apache.commons.compress.archivers.zip.ZipArchiveEntryRequestSupplier;

/** Runs one of several background operations; {@link #opcode} selects which. */
public final class DispatchCallable implements Callable {
  public final byte opcode;
  public final Object receiver;
  public final Object payload;

  public DispatchCallable(Object receiver, Object payload, byte
                          opcode) {
    this.opcode = opcode;
    this.receiver = receiver;
    this.payload = payload;
  }

  @Override
  public final Object call() throws IOException {
    byte operation;
    Object result;
    operation = this.opcode;
    result = null;

    switch (operation) {
      case 0: {
        DocumentAccessTask task;
        IntentSnapshot snapshot;
        task = (DocumentAccessTask) this.receiver;
        snapshot = (IntentSnapshot) this.payload;
        // A task cancelled before the check starts does nothing and returns null.
        if (task.cancelled) {
          break;
        }
        try {
          task.accessible = task.activity.canReadIntentFile(snapshot.intentFileUri, snapshot.filePath,
                                                         snapshot.intentAction);
        } catch (RuntimeException e) {
          // A runtime failure counts as not accessible, and the task still completes normally.
          task.accessible = false;
        } catch (Error err) {
          // The error is replaced by one of the same kind with a fixed stack trace and rethrown on the main thread.
          Error wrapped;
          if (err instanceof OutOfMemoryError) {
            wrapped = new OutOfMemoryError("Viewer document access failed");
          } else if (err instanceof StackOverflowError) {
            wrapped = new StackOverflowError("Viewer document access failed");
          } else if (err instanceof LinkageError) {
            wrapped = new LinkageError("Viewer document access failed");
          } else {
            wrapped = new Error("Viewer document access failed");
          }
          wrapped.setStackTrace(new StackTraceElement[] {
              new StackTraceElement(BaseViewerActivity.class.getName(), "documentAccessPreflight", null, -1)
          });
          task.activity.mainHandler.post(new ErrorRunnable(wrapped, (byte) 0));
          // On an Error the task returns without posting onComplete. Completion therefore runs
          // only after a normal result or a RuntimeException.
          return null;
        }
        // Cancellation is checked again here because the file check may have taken some time.
        if (!task.cancelled) {
          task.activity.mainHandler.post(task.onComplete);
        }
        return null;
      }
      case 9: {
        return ThumbnailManager.isThumbnailFileExist((Context) this.receiver,
                                                     (String) this.payload);
      }
      case 10: {
        ThumbnailCacheCheck check;
        DispatchCallable lookup;
        boolean exists;
        check = (ThumbnailCacheCheck) this.receiver;
        lookup = (DispatchCallable) this.payload;
        exists = false;
        try {
          // Only an exact Boolean.TRUE counts as true. A null result, a non-Boolean result or an
          // exception all give false.
          exists = Boolean.TRUE.equals(lookup.call());
        } catch (Exception e) {
          ErrorLogger.log(e);
        }
        ThumbnailCacheCheck.mainHandler.post(new ResultDispatcher(check, exists, (byte) 5));
        return null;
      }
      case 3: {
        FileTypeProbe probe;
        Callable detector;
        probe = (FileTypeProbe) this.receiver;
        detector = (Callable) this.payload;
        try {
          probe.filePath = (String) detector.call();
        } catch (Exception e) {
          // An isolated zip-directory read failure is kept on the probe. Any other exception is
          // dropped, and filePath keeps its earlier value.
          if (DocumentZipDirectoryReadException.isIsolated(e)) {
            probe.readException = (DocumentZipDirectoryReadException) e;
          } else {
            Thread.currentThread().isInterrupted();
          }
        }
        // The fallback runnable is posted only if this thread has not been interrupted.
        if (!Thread.currentThread().isInterrupted()) {
          FileTypeProbe.mainHandler.post(probe.fallbackRunnable);
        }
        return null;
      }
    }
    return result;
  }
}

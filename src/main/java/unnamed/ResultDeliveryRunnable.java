// Main-thread step of an ODF password task (kind 9): hands the decryption outcome and file to the waiting task.
package unnamed;

import android.content.Context;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.concurrent.atomic.AtomicBoolean;

import net.telrario.officereader.tasks.OdfPasswordTask;

/**
 * Carries a background decryption outcome to the main thread; run passes the captured arguments to
 * OdfPasswordTask.deliverResult, which does the actual handling.
 */
public final class ResultDeliveryRunnable implements Runnable {
    /**
     * Held weakly, so a queued runnable does not by itself keep the task reachable.
     */
    public final WeakReference<OdfPasswordTask> taskRef;
    public final AtomicBoolean cancelled;
    public final Context context;
    public final OdfPasswordTask.Status status;
    public final File file;
    public final byte kind;

    @SuppressWarnings("unchecked")
    public ResultDeliveryRunnable(WeakReference taskRef, AtomicBoolean cancelled, Context context,
                                  OdfPasswordTask.Status status, File file, byte kind) {
        // The unchecked cast only changes the static type and checks nothing at runtime; a
        // reference to another type fails later, when it is read as an OdfPasswordTask.
        this.taskRef = (WeakReference<OdfPasswordTask>) taskRef;
        this.cancelled = cancelled;
        this.context = context;
        this.status = status;
        this.file = file;
        this.kind = kind;
    }

    @Override
    public void run() {
        // Every captured value except kind is passed on.
        OdfPasswordTask.deliverResult(taskRef, cancelled, context, status, file);
    }
}

// Background job of OfficePasswordTask: decrypts the document into a temporary copy and posts the outcome to the main thread.
package unnamed;

import android.content.Context;

import java.lang.ref.WeakReference;
import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicBoolean;

import net.telrario.officereader.tasks.OfficePasswordTask;

public final class OfficeOpenRunnable implements Runnable {
    /**
     * Shared with the task and read only once, before decrypting; it is passed on so that the
     * main-thread side sees a later cancel.
     */
    public final AtomicBoolean cancelled;
    /**
     * wipe is called in the finally, after the attempt succeeds, fails or is skipped.
     */
    public final Wiper wiper;
    public final Context appContext;
    public final String path;
    public final String password;
    public final String secondaryExt;
    public final Executor mainExecutor;
    /**
     * Held weakly so this job does not keep the task alive; deliverResult receives the reference
     * itself.
     */
    public final WeakReference<OfficePasswordTask> taskRef;
    public final byte kind;

    public OfficeOpenRunnable(AtomicBoolean cancelled, Wiper wiper, Context appContext, String path, String password,
                              String secondaryExt, Executor mainExecutor, WeakReference<OfficePasswordTask> taskRef,
                              byte kind) {
        this.cancelled = cancelled;
        this.wiper = wiper;
        this.appContext = appContext;
        this.path = path;
        this.password = password;
        this.secondaryExt = secondaryExt;
        this.mainExecutor = mainExecutor;
        this.taskRef = taskRef;
        this.kind = kind;
    }

    @Override
    public void run() {
        IntStringPair result = new IntStringPair();
        // Code 2 stands when the job is cancelled or the conversion throws, and label then stays
        // unset.
        result.value = 2;
        try {
            if (!cancelled.get()) {
                // On success, the result takes the conversion's code and the path of the copy it
                // wrote.
                DocumentResult opened = SupportFactory.convertDocument(appContext, path, password, secondaryExt);
                result.value = opened.code;
                result.label = opened.path;
            }
        } catch (RuntimeException e) {
            // A runtime failure is logged and not rethrown, so a result is still posted to the
            // main thread.
            ErrorLogger.log(e);
        } finally {
            wiper.wipe();
        }
        // Delivered even when cancelled, so a decrypted copy nobody takes is deleted there.
        mainExecutor.execute(() -> OfficePasswordTask.deliverResult(taskRef, cancelled, appContext, password, result, wiper));
    }
}

/*
 * The FutureTask does the work: it marks the task RUNNING, runs the check and stores the answer in
 * accessPrepared. It then posts resultRunnable to the activity's main handler. resultRunnable
 * marks the task DONE and acts only if this task is still the activity's fileLoadTask.
 */
package unnamed;

import java.util.concurrent.FutureTask;

import net.telrario.officereader.ui.activities.AccessChecker;
import net.telrario.officereader.ui.activities.BaseViewerActivity;

// A viewer's document-access check: runs the AccessChecker on the worker pool and hands the answer
// to askPermissionWithPreparedDocumentAccess on the main thread, unless it was cancelled meanwhile.
public final class FileLoadTask {
    public enum State {
        PENDING, RUNNING, DONE;

        /**
         * PENDING and RUNNING both count as running; only DONE ends it.
         */
        public boolean isRunning() {
            return this != DONE;
        }
    }

    public final BaseViewerActivity activity;
    public final AccessChecker checker;
    /**
     * These are volatile because the worker thread writes them and the main thread reads them.
     */
    public volatile State state = State.PENDING;
    public volatile boolean cancelled;
    public volatile boolean accessPrepared;
    public final Runnable resultRunnable;
    public final FutureTask<Void> future;

    public FileLoadTask(BaseViewerActivity activity, AccessChecker checker) {
        this.activity = activity;
        this.checker = checker;
        this.resultRunnable = () -> {
            state = State.DONE;
            if (cancelled || activity.fileLoadTask != this || activity.isFinishing() || activity.isDestroyed()) return;
            activity.fileLoadTask = null;
            activity.askPermissionWithPreparedDocumentAccess(accessPrepared);
        };
        this.future = new FutureTask<>(() -> {
            state = State.RUNNING;
            boolean prepared;
            try {
                prepared = checker.check();
            } catch (RuntimeException e) {
                ErrorLogger.log(e);
                prepared = false;
            }
            accessPrepared = prepared;
            if (!cancelled) activity.mainHandler.post(resultRunnable);
            else state = State.DONE;
            return null;
        });
    }
}

package unnamed;

import net.telrario.advancedasynctask.AdvancedAsyncTask;

/** A background task that its screen stops when it goes away. */
public abstract class CancellableTask<Params, Progress, Result> extends AdvancedAsyncTask<Params, Progress, Result> {
    /** Stops the task, interrupting its work if it is running. */
    public final boolean cancel() {
        return cancel(true);
    }
}

package unnamed;

import net.telrario.advancedasynctask.AdvancedAsyncTask;

/** A background task for loads that no screen cancels (thumbnails, bookmarks, conversions). */
public abstract class AsyncTaskBase<Params, Progress, Result> extends AdvancedAsyncTask<Params, Progress, Result> {
    public AsyncTaskBase() {
    }

    /** The pool size and priority that some loads name; all tasks share the pool AsyncTaskRunner uses. */
    public AsyncTaskBase(int poolSize, int priority) {
    }
}

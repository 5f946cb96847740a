// A future completed by its own task (Guava's AbstractFuture underneath); cancelTask runs once it is done.
package unnamed;

import com.google.common.util.concurrent.AbstractFuture;

public abstract class TaskFutureBase extends AbstractFuture {
    /** Called once the future is done (completed, failed or cancelled). */
    public void cancelTask() {
    }

    @Override
    protected final void afterDone() {
        cancelTask();
    }

    @Override
    public String pendingToString() {
        return super.pendingToString();
    }

    public final boolean complete(Object value) {
        return set(value);
    }

    public final boolean completeExceptionally(Throwable error) {
        return setException(error);
    }
}

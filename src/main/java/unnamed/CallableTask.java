// A task future's work: calls the callable and completes the future with its result or its failure.
package unnamed;

import java.util.concurrent.Callable;

public final class CallableTask extends InterruptibleTask {
    public final TaskFutureBase future;
    public final Callable callable;

    public CallableTask(TaskFutureBase future, Callable callable) {
        this.future = future;
        this.callable = callable;
    }

    @Override
    public void runTask() {
        if (future.isDone()) {
            return;
        }
        try {
            future.complete(callable.call());
        } catch (Throwable error) {
            future.completeExceptionally(error);
        }
    }

    @Override
    public String toString() {
        return String.valueOf(callable);
    }
}

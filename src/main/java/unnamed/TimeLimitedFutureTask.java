/*
 * A FutureTask that marks a shared completion state once when it finishes and limits very long get
 * timeouts to a fixed maximum.
 */
package unnamed;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public final class TimeLimitedFutureTask extends FutureTask implements Listenable {
    public final DoneState doneState = new DoneState();

    public TimeLimitedFutureTask(Callable callable) {
        super(callable);
    }

    @Override
    public final void done() {
        DoneState doneState = this.doneState;
        // Under the lock, completed is set only once, and later calls to done return early.
        synchronized (doneState.lock) {
            if (doneState.completed) {
                return;
            }
            doneState.completed = true;
        }
    }

    @Override
    public final Object get(long timeout, TimeUnit unit) throws InterruptedException, ExecutionException, TimeoutException {
        long timeoutNanos;
        timeoutNanos = unit.toNanos(timeout);
        // The limit is 2147483647 seconds plus 999999999 nanoseconds. A timeout that converts to
        // more nanoseconds than this is replaced by the limit, in nanoseconds.
        if (timeoutNanos <= 2147483647999999999L) {
            return super.get(timeout, unit);
        }
        // Very long timeouts are capped.
        return super.get(Math.min(timeoutNanos, 2147483647999999999L), TimeUnit.NANOSECONDS);
    }
}

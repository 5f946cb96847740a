/*
 * Handles a worker's failure by recording a WorkerFailure's reason on the worker and cancelling
 * its future.
 */
package unnamed;

import androidx.work.Worker;

public final class WorkerFailureHandler implements SuspendBlock
{
    public final Worker worker;
    public final FutureHandle future;
    
    @Override
    public final Object invoke(final Object o) {
        final Throwable t = (Throwable)o;
        if (t instanceof WorkerFailure) {
            // Stores the failure's reason only while the worker still holds -256.
            this.worker.c.compareAndSet(-256, ((WorkerFailure)t).reason);
        }
        // The future is cancelled without interrupting for any throwable, including null, which
        // skips the reason step.
        this.future.cancel(false);
        return by6.a;
    }
    
    public WorkerFailureHandler(final Worker worker, final FutureHandle future) {
        this.worker = worker;
        this.future = future;
    }
}

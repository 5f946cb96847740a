/*
 * Holds a TaskRunnable in the public task field and starts, cancels or releases it; start and
 * cancel do nothing while task is null.
 */
package unnamed;

import java.util.concurrent.RejectedExecutionException;

public final class TaskFuture extends TaskBase {
    public TaskRunnable task;

    public TaskFuture(final ObjectFactory engine, final boolean didPerformFetch, final boolean didPerformRegistration) {
        super(engine, didPerformFetch, didPerformRegistration);
    }
    
    @Override
    public final void cancelTask() {
        final TaskRunnable task = this.task;
        if (task != null) {
        	task.interrupt();
        }
    }
    
    @Override
    public final void startTask() {
        final TaskRunnable task = this.task;
        if (task != null) {
            try {
                // An executor that refuses the task makes the task's future fail with the
                // RejectedExecutionException instead of throwing to the caller.
                task.executor.execute(task);
            } catch (RejectedExecutionException e) {
                task.future.setException(e);
            }
        }
    }
    
    @Override
    public final void releaseState(final int state) {
        // A zero state is rejected with a NullPointerException.
        if (state == 0) {
            throw null;
        }
        // Any nonzero state drops the inputs; only state 1 also drops the task, so later start and
        // cancel calls do nothing.
        this.inputs = null;
        if (state == 1) {
            this.task = null;
        }
    }
    
}

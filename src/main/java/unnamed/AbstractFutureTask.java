/*
 * Runs a callable through an InterruptibleTask held in a volatile field, and clears that field
 * after run or cancelTask so a later run does nothing and pendingToString falls back to the base
 * text. Cancellation interrupts the task only when wasInterrupted reports true.
 */
package unnamed;

import java.util.concurrent.Callable;
import java.util.concurrent.RunnableFuture;

public final class AbstractFutureTask extends TaskFutureBase implements RunnableFuture {

    public volatile InterruptibleTask task;

    public AbstractFutureTask(Callable callable) {
        this.task = new CallableTask(this, callable);
    }

    @Override
    public final void cancelTask() {
        InterruptibleTask interruptibleTask;
        // The field is read once into a local so a concurrent clear cannot null it between the
        // check and the call.
        if (wasInterrupted() && (interruptibleTask = this.task) != null) {
            interruptibleTask.interruptTask();
        }
        this.task = null;
    }

    @Override
    public final String pendingToString() {
        InterruptibleTask interruptibleTask = this.task;
        if (interruptibleTask == null) {
            return super.pendingToString();
        }
        return "task=[" + interruptibleTask + "]";
    }

    @Override
    public final void run() {
        InterruptibleTask interruptibleTask = this.task;
        if (interruptibleTask != null) {
            interruptibleTask.run();
        }
        this.task = null;
    }

    public AbstractFutureTask() {}
}

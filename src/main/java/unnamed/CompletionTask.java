/*
 * Finishes a SettableFutureBase from another source. It acts only while the future still holds
 * this task as its value, and then resolves the tail's value. It swaps that value in by
 * compare-and-set and calls finish only if this task won the swap, so a concurrent completion or
 * cancellation is left untouched.
 */
package unnamed;

public final class CompletionTask implements Runnable {
    public final SettableFutureBase outer;
    public final FutureSource tail;

    public CompletionTask(SettableFutureBase future, FutureSource payload) {
        this.outer = future;
        this.tail = payload;
    }

    @Override
    public final void run() {
        if (this.outer.value != this) {
            return;
        }
        Object node = SettableFutureBase.resolveValue(this.tail);
        if (FutureHelpers.ATOMIC.compareAndSetValue(this.outer, this, node)) {
            SettableFutureBase.finish(this.outer);
        }
    }
}

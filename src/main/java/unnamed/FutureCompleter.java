/*
 * Passes a result or a failure into a ResolvableFuture and drops the tag and both futures once the
 * completer accepts it. finalize fails a completer that is still pending, with the tag in the
 * message, and resolves the separate future to null if neither completion method ran.
 */
package unnamed;

import androidx.concurrent.futures.ResolvableFuture;

/** Completes a future once; fails it if this completer is garbage collected first. */
public final class FutureCompleter {
    public Object value; // the tag

    public ResolvableFuture<Object> completer;
    public ResolvableFuture<Object> future;
    public boolean completed;

    /**
     * The completed flag is set even when no completer is attached or it is already done.
     * References are cleared only when set succeeds.
     */
    public final void complete(Object result) {
        this.completed = true;
        ResolvableFuture<Object> completer = this.completer;
        if (completer == null) {
            return;
        }
        if (completer.set(result)) {
            this.value = null;
            this.completer = null;
            this.future = null;
        }
    }

    public final void completeExceptionally(Throwable e) {
        this.completed = true;
        ResolvableFuture<Object> completer = this.completer;
        if (completer == null) {
            return;
        }
        if (completer.setException(e)) {
            this.value = null;
            this.completer = null;
            this.future = null;
        }
    }

    @Override
    public final void finalize() {
        ResolvableFuture<Object> future;
        ResolvableFuture<Object> completer = this.completer;
        if (completer != null && !completer.isDone()) {
            completer.setException(new FutureFailure("The completer object was garbage collected - this future would otherwise never complete. The tag was: " + this.value, (byte) 1));
        }
        if (!this.completed && (future = this.future) != null) {
            future.set(null);
        }
    }
}

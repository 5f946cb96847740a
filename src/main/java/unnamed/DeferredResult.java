/*
 * Completion side of a future: complete marks this holder done and, when a completer is attached,
 * stores the value in its delegate once and then drops the tag, completer and fallback. On
 * finalization, a delegate that is still pending is failed with the tag in its message, and a
 * fallback is set to null if complete never ran.
 */
package unnamed;

public final class DeferredResult {
    public boolean completed;
    public CompleterFuture completer;
    public SettableResult fallbackFuture;
    public Object tag;

    public final void complete(Object obj) {
        this.completed = true;
        CompleterFuture completer = this.completer;
        if (completer != null) {
            WeakCompleterFuture weakCompleterFuture = completer.delegate;
            weakCompleterFuture.getClass();
            if (obj == null) {
                // Null becomes a marker so a stored null differs from the empty state that the
                // compare-and-set expects.
                obj = ResolvableFutureState.NULL_VALUE;
            }
            // Only the first stored value wins; if the slot is already filled, the references stay
            // in place.
            if (ResolvableFutureState.ATOMIC.compareAndSetValue(weakCompleterFuture, null, obj)) {
                ResolvableFutureState.complete(weakCompleterFuture);
                this.tag = null;
                this.completer = null;
                this.fallbackFuture = null;
            }
        }
    }

    @Override
    public final void finalize() {
        CompleterFuture completer = this.completer;
        if (!(completer == null || completer.delegate.isDone())) {
            completer.fail(new FutureFailure("The completer object was garbage collected - this future would otherwise never complete. The tag was: " + this.tag, (byte) 3));
        }
        if (!this.completed) {
            SettableResult fallback = this.fallbackFuture;
            if (fallback != null) {
                fallback.set((Object) null);
            }
        }
    }
}

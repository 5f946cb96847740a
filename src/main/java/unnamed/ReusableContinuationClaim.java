/* kotlinx coroutines: claims the reusable cancellable continuation of a dispatched continuation, else makes a new one (WindowUiUtil.attachListener, no callers); kept out of the build. */
package unnamed;

import sun.misc.Unsafe;

final class ReusableContinuationClaim {
    /**
     * A continuation that is not a ContinuationSlot always gets a fresh Waiter of kind 1. Otherwise a
     * waiter stored in it is reused when possible, else a new kind 2 one is made.
     */
    public static final Waiter attachListener(Continuation2 cont) {
        if (!(cont instanceof ContinuationSlot)) {
            return new Waiter(1, cont);
        }
        ContinuationSlot cf = (ContinuationSlot) cont;
        long valueOffset = ContinuationSlot.VALUE_OFFSET;
        Unsafe unsafe;
        Waiter reusable;
        Waiter claimed;
        // Claims the waiter stored in the continuation, spinning while another claim is in progress.
        claimLoop:
        while (true) {
            unsafe = UnsafeAccess.UNSAFE;
            Object o = unsafe.getObjectVolatile(cf, valueOffset);
            reusable = null;
            Object marker = Sentinels.NULL;
            if (o == null) {
                unsafe.putObjectVolatile(cf, valueOffset, marker);
                claimed = null;
                break;
            }
            if (o instanceof Waiter) {
                do {
                    unsafe = UnsafeAccess.UNSAFE;
                    // A failed swap retries while the field still holds this waiter; if the field
                    // changed, the outer loop re-reads it.
                    if (unsafe.compareAndSwapObject(cf, ContinuationSlot.VALUE_OFFSET, o, marker)) {
                        claimed = (Waiter) o;
                        break claimLoop;
                    }
                } while (unsafe.getObjectVolatile(cf, valueOffset) == o);
                continue;
            }
            // The marker or a Throwable keeps the loop spinning; any other value is reported and
            // null is returned.
            if (o != marker && !(o instanceof Throwable)) {
                Diagnostics.reportInconsistent(o, "Inconsistent state ");
                return null;
            }
        }
        if (claimed != null) {
            long stateOffset = Waiter.STATE_OFFSET;
            Object state = unsafe.getObjectVolatile(claimed, stateOffset);
            // A completed waiter holding a resume token is detached, not reused, so a new waiter
            // is built.
            if (state instanceof CompletedState && ((CompletedState) state).resumeToken != null) {
                claimed.detachChild();
            } else {
                // Resets the claimed waiter so it can be reused.
                unsafe.putIntVolatile(claimed, Waiter.DECISION_OFFSET, 536870911);
                unsafe.putObjectVolatile(claimed, stateOffset, ActiveMarker.INSTANCE);
                reusable = claimed;
            }
            if (reusable != null) {
                return reusable;
            }
        }
        return new Waiter(2, cont);
    }

}

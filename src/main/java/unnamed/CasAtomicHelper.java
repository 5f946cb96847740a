/*
 * Supplies get-and-clear and compare-and-set on the waiter, listener and value fields of futures
 * by holding a monitor rather than using atomic field operations. Each operation synchronizes on
 * the object whose field it changes: the future for waiters and listeners, and the ValueNode for
 * value and listeners. These operations stay atomic only while every other writer of those fields
 * locks the same object.
 */
package unnamed;

/**
 * Unsafe-free CAS atomic helper using monitor locks.
 */
public final class CasAtomicHelper extends AtomicHelperBase {
    @Override
    public final Waiter getAndClearWaiters(AbstractFutureState future) {
        Waiter waiter;
        Waiter emptyWaiter = Waiter.WAITER_NONE;
        synchronized (future) {
            waiter = future.waiters;
            // The old head is returned. The field is written only if it is not already the
            // WAITER_NONE sentinel.
            if (waiter != emptyWaiter) future.waiters = emptyWaiter;
        }
        return waiter;
    }

    @Override
    public final Listener getAndClearListeners(AbstractFutureState future) {
        Listener listener;
        Listener emptyListener = Listener.LISTENER_NONE;
        synchronized (future) {
            listener = future.listeners;
            if (listener != emptyListener) future.listeners = emptyListener;
        }
        return listener;
    }

    @Override
    public final void setNextListener(Listener listener, Listener next) { listener.next = next; }

    @Override
    public final void setThread(Listener listener, Thread thread) { listener.thread = thread; }

    @Override
    public final boolean casWaiters(AbstractFutureState future, Waiter expected, Waiter newValue) {
        synchronized (future) {
            // A reference mismatch returns false and leaves the field unchanged.
            if (future.waiters != expected) return false;
            future.waiters = newValue;
        }
        return true;
    }

    @Override
    public final boolean casValue(ValueNode receiver, Object expected, Object newValue) {
        // Locks the node itself, not a future.
        synchronized (receiver) {
            if (receiver.value != expected) return false;
            receiver.value = newValue;
        }
        return true;
    }

    @Override
    public final boolean casListeners(ValueNode receiver, Listener expected, Listener newValue) {
        synchronized (receiver) {
            if (receiver.listeners != expected) return false;
            receiver.listeners = newValue;
        }
        return true;
    }
}

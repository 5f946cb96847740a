/*
 * Puts BasePool's acquire and release behind a private lock object so several threads can share
 * one pool, holding the lock only for the superclass call.
 */
package unnamed;

public final class SynchronizedPool extends BasePool {

    public final Object lock = new Object();

    public SynchronizedPool(int n) {
        super(n);
    }

    @Override
    public final Object acquire() {
        Object object;
        Object object2 = this.lock;
        synchronized (object2) {
            object = super.acquire();
        }
        return object;
    }

    @Override
    public final boolean release(Object object) {
        // A null object is rejected before the lock is taken.
        object.getClass();
        Object object2 = this.lock;
        synchronized (object2) {
            return super.release(object);
        }
    }
}

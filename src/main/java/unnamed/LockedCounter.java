/*
 * Pairs a mutable int count with a ReentrantLock; the class itself never takes the lock, so
 * guarding count is left to callers.
 */
package unnamed;

import java.util.concurrent.locks.ReentrantLock;

public final class LockedCounter
{
    public final ReentrantLock lock;
    public int count;
    
    public LockedCounter() {
        this.lock = new ReentrantLock();
    }
}

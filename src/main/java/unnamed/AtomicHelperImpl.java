/*
 * Implements the future's compare-and-set and swap operations with synchronized blocks on the
 * future itself. Each compare tests reference identity, so objects that are equal but distinct do
 * not match. These updates are atomic only with respect to other code that locks the same future.
 */
package unnamed;

public final class AtomicHelperImpl extends AtomicHelper {
    @Override
    public final boolean casHead(FutureState future, ListenerNode expected, ListenerNode update) {
        synchronized(future) {
            if(future.listeners != expected) {
                return false;
            }
            future.listeners = update;
        }
        return true;
    }

    @Override
    public final boolean casValue(FutureBase future, Object expected, Object update) {
        synchronized(future) {
            if(future.value != expected) {
                return false;
            }
            future.value = update;
        }
        return true;
    }

    @Override
    public final boolean casWaiter(FutureBase future, WaiterNode expected, WaiterNode update) {
        synchronized(future) {
            if(future.waiters != expected) {
                return false;
            }
            future.waiters = update;
        }
        return true;
    }

    @Override
    public final ListenerNode getAndSetHead(FutureState future) {
        // Swaps in TOMBSTONE unless it is already there and returns the old head, so a second call
        // returns TOMBSTONE itself. getAndSetTail does the same for waiters.
        ListenerNode tombstone = ListenerNode.TOMBSTONE;
        synchronized(future) {
            ListenerNode previous = future.listeners;
            if(previous != tombstone) {
                future.listeners = tombstone;
            }
            return previous;
        }
    }

    @Override
    public final WaiterNode getAndSetTail(FutureState future) {
        WaiterNode tombstone = WaiterNode.TOMBSTONE;
        synchronized(future) {
            WaiterNode previous = future.waiters;
            if(previous != tombstone) {
                future.waiters = tombstone;
            }
            return previous;
        }
    }

    @Override
    public final void setNextWaiter(WaiterNode waiter, WaiterNode next) {
        // Plain field writes with no lock, unlike the methods above.
        waiter.next = next;
    }

    @Override
    public final void setThread(WaiterNode waiter, Thread thread) {
        waiter.thread = thread;
    }
}

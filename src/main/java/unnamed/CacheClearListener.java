/*
 * Reacts to a true state change by walking, under the shared lock, the list that j07.e returns for
 * the result holder's payload set. Each item that is neither locked nor expired is cleared; it is
 * then recycled at once, or parked in the holder's secondary set if the holder is closed. A false
 * change does nothing.
 */
package unnamed;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public final class CacheClearListener implements StateChangeListener {
    public final bj5 lock;
    public final ResultHolder state;

    public CacheClearListener(bj5 lockOwner, ResultHolder resultHolder) {
        this.lock = lockOwner;
        this.state = resultHolder;
    }

    @Override // unnamed.StateChangeListener
    public final void onStateChanged(boolean z) {
        if (z) {
            synchronized (this.lock) {
                ResultHolder resultHolder = this.state;
                // The list is walked by index, and the payload is read only while the lock is
                // held.
                ArrayList snapshot = j07.e((Set) resultHolder.payload);
                int size = snapshot.size();
                int i = 0;
                while (i < size) {
                    Object obj = snapshot.get(i);
                    i++;
                    PooledItem pooledItem = (PooledItem) obj;
                    if (!pooledItem.isLocked() && !pooledItem.isExpired()) {
                        pooledItem.clear();
                        if (!resultHolder.closed) {
                            pooledItem.recycle();
                        } else {
                            ((HashSet) resultHolder.secondary).add(pooledItem);
                        }
                    }
                }
            }
        }
    }
}

/* A weakly held hash table entry: the referent, its hash, and the queue it is reported to once cleared. */
package unnamed;

import java.lang.ref.ReferenceQueue;
import java.lang.ref.WeakReference;

public abstract class ReferenceBase extends WeakReference implements HashEntry {
    public final int hash;

    public ReferenceBase(ReferenceQueue queue, Object referent, int hash) {
        super(referent, queue);
        this.hash = hash;
    }
}

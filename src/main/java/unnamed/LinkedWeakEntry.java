/* A WeakEntry that links to the next entry of its bucket. */
package unnamed;

import java.lang.ref.ReferenceQueue;

public final class LinkedWeakEntry extends WeakEntry {
    public final WeakEntry next;

    public LinkedWeakEntry(ReferenceQueue<Object> queue, Object key, int hash, WeakEntry next) {
        super(queue, key, hash);
        this.next = next;
    }
}

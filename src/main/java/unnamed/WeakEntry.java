/* A map entry that holds its key weakly and its value strongly. */
package unnamed;

import java.lang.ref.ReferenceQueue;
import java.lang.ref.WeakReference;

public class WeakEntry extends WeakReference<Object> implements EntryBase {
    public final int hash;
    public Object value;

    public WeakEntry(ReferenceQueue<Object> queue, Object key, int hash) {
        super(key, queue);
        this.hash = hash;
    }
}

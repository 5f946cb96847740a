/*
 * Adds a key queue and a value queue to a v94. e only drains the key queue and discards its
 * entries, while f hands the key queue to a and the value queue to b.
 */
package unnamed;

import java.lang.ref.ReferenceQueue;

public final class ReferenceCleaner extends v94 {
    public final ReferenceQueue keyQueue;
    public final ReferenceQueue valueQueue;

    public ReferenceCleaner(wa4 map, int n) {
        super(map, n);
        keyQueue = new ReferenceQueue();
        valueQueue = new ReferenceQueue();
    }

    @Override
    public final void e() {
        while (this.keyQueue.poll() != null) {
            continue;
        }
    }

    @Override
    public final void f() {
        a(this.keyQueue);
        b(this.valueQueue);
    }

    @Override
    public final v94 k() {
        // Returns this object itself.
        return this;
    }
}

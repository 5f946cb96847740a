/*
 * Lets a single Iterator be used where an Iterable is expected. The adapter is built once, in the
 * constructor, and every iterator() call returns that same adapter object rather than a fresh one.
 */
package unnamed;

import java.util.Iterator;

public final class IteratorWrapper implements Iterable {
    public final Iterator source;
    public final IteratorAdapter adapter;

    public IteratorWrapper(Iterator it) {
        this.source = it;
        this.adapter = new IteratorAdapter((byte) 0, it);
    }

    @Override // java.lang.Iterable
    public final Iterator iterator() {
        Iterator it = this.source;
        if (it instanceof DelegatingIterator) {
            DelegatingIterator delegating = (DelegatingIterator) it;
        }
        return this.adapter;
    }
}

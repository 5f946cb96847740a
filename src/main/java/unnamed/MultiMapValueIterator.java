/*
 * Iterates the value collection stored under one key of a CollectionMultimap. On remove, it drops
 * the key once that collection becomes empty, so no empty collection stays in the map.
 */
package unnamed;

import java.util.Collection;
import java.util.Iterator;

public final class MultiMapValueIterator implements Iterator<Object> {
    public final CollectionMultimap multimap;
    public final Iterator<Object> iterator;
    public final Collection<Object> values;
    public final Object key;

    public MultiMapValueIterator(CollectionMultimap multimap, Object key) {
        this.multimap = multimap;
        this.key = key;
        // The key must be present, since a missing key gives null here and the iterator call then
        // fails.
        Collection values = (Collection) multimap.map.get(key);
        this.values = values;
        this.iterator = this.values.iterator();
    }

    @Override
    public final boolean hasNext() {
        return this.iterator.hasNext();
    }

    @Override
    public final Object next() {
        return this.iterator.next();
    }

    @Override
    public final void remove() {
        this.iterator.remove();
        if (this.values.isEmpty()) {
            this.multimap.removeKey(this.key);
        }
    }
}

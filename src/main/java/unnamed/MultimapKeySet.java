/*
 * Key-set view over a map from keys to value collections owned by a multimap. Removing a key
 * through this view empties that key's collection and lowers the owner's total count by the
 * collection's size. Equality, hashing and containsAll defer to the backing map's key set.
 */
package unnamed;

import java.util.Collection;
import java.util.Iterator;
import java.util.Map;

public class MultimapKeySet extends KeySetView {

	public final OwnerMap multimap;

    public MultimapKeySet(OwnerMap multimap,
                   Map map) {
        super(map);
        this.multimap = multimap;
    }

    @Override
    public final void clear() {
        // Removes keys one at a time through the iterator, so each removal goes through
        // KeySetIterator's remove.
        KeySetIterator iterable =
                (KeySetIterator) iterator();
        while (iterable.hasNext()) {
            iterable.next();
            iterable.remove();
        }
    }

    @Override
    public final boolean containsAll(Collection c) {
        return map.keySet().containsAll(c);
    }

    @Override
    public final boolean equals(Object collection) {
        return this == collection || map.keySet().equals(collection);
    }

    @Override
    public final int hashCode() {
        return map.keySet().hashCode();
    }

    @Override
    public final Iterator iterator() {
        // The iterator walks entries rather than keys, and hands them to KeySetIterator together
        // with this view.
        Iterator it = map.entrySet().iterator();
        KeySetIterator iterable =
                new KeySetIterator(this, it);
        return iterable;
    }

    @Override
    public final boolean remove(Object key) {
        // For a key mapped to 3 values, totalSize drops by 3 and true is returned. An absent key,
        // or one whose collection is empty, returns false.
        Collection values = (Collection) this.map.remove(key);
        int size = 0;
        if (values != null) {
            size = values.size();

            values.clear();
            OwnerMap owner =
                    this.multimap;
            owner.totalSize -= size;
        }
        return size > 0;
    }
}

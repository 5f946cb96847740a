/*
 * Adapts an iterator by mode: mode 0 yields entry keys, mode 1 entry values, and any other mode
 * passes elements through unchanged. Modes 0 and 1 cast the wrapped iterator to EntryIteratorBase
 * and each element to Map.Entry, so it must supply entries.
 */
package unnamed;

import java.util.Iterator;
import java.util.Map;

public final class MapViewIterator extends EntryIteratorBase {
    public final byte mode;
    public final Iterator<?> iterator;

    public MapViewIterator(Iterator<?> iterator, byte mode) {
        this.mode = mode;
        this.iterator = iterator;
    }

    /**
     * Builds a values iterator over the ObjectMap's entries map.
     */
    public MapViewIterator(ObjectMap objectMap) {
        this.mode = 1;
        this.iterator = objectMap.entries.entrySet().iterator();
    }

    @Override
    public final boolean hasNext() {
        switch (this.mode) {
            case 0:
            case 1:
                // Modes 0 and 1 walk map entries and return their keys or values.
                return ((EntryIteratorBase) this.iterator).hasNext();
            default:
                return this.iterator.hasNext();
        }
    }

    @Override
    public final Object next() {
        switch (this.mode) {
            case 0:
                // The entry is fetched and unwrapped in one step, so each next call advances the
                // wrapped iterator exactly once.
                return ((Map.Entry) ((EntryIteratorBase) this.iterator).next()).getKey();
            case 1:
                return ((Map.Entry) ((EntryIteratorBase) this.iterator).next()).getValue();
            default:
                return this.iterator.next();
        }
    }
}

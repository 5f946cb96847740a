// A run of a CompactStringMap's packed array as a read-only set: its key entries (index -1) or the values of key index.
package unnamed;

import java.util.AbstractSet;
import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * start() and end() read map.offsets on every call, so the view follows the map's current arrays.
 * For index -1 the run is entries[0, offsets[0]), which puts the keys ahead of every value run.
 * For index i it is entries[offsets[i], offsets[i+1]). Example: offsets {2, 5, 7} gives keys at
 * 0–1, key 0's values at 2–4 and key 1's values at 5–6.
 */
public final class EntryRangeView extends AbstractSet {
    public final CompactStringMap map;
    public final int index;

    public EntryRangeView(CompactStringMap map, int index) {
        this.map = map;
        this.index = index;
    }

    public int start() {
        return index < 0 ? 0 : map.offsets[index];
    }

    public int end() {
        return map.offsets[index + 1];
    }

    @Override
    public int size() {
        return end() - start();
    }

    @Override
    public Iterator iterator() {
        // The iterator has no remove of its own, so it uses Iterator's default, which throws
        // UnsupportedOperationException.
        return new Iterator() {
            int next = start();

            @Override
            public boolean hasNext() {
                return next < end();
            }

            @Override
            public Object next() {
                if (next >= end()) {
                    throw new NoSuchElementException();
                }
                return map.entries[next++];
            }
        };
    }
}

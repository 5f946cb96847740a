// Iterates a ReadOnlyList by index; remove is not supported.
package unnamed;

import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * Walks the list from index 0, calling size and get on each step instead of copying the elements.
 */
public class ReadOnlyIterator implements Iterator {
    public final byte kind;
    public final ReadOnlyList list;
    public int index;

    public ReadOnlyIterator(byte kind, ReadOnlyList list) {
        this.kind = kind;
        this.list = list;
    }

    @Override
    public boolean hasNext() {
        return index < list.size();
    }

    @Override
    public Object next() {
        // Stepping past the end throws NoSuchElementException instead of passing an out-of-range
        // index to get.
        if (!hasNext()) {
            throw new NoSuchElementException();
        }
        // Post-increment returns the element at the cursor and leaves index on the next one.
        return list.get(index++);
    }

    @Override
    public void remove() {
        throw new UnsupportedOperationException("Operation is not supported for read-only collection");
    }
}

// List iterator of a ReadOnlyList from a start index; it cannot change the list.
package unnamed;

import java.util.ListIterator;
import java.util.NoSuchElementException;

/**
 * Forward and backward moves share the one index field of ReadOnlyIterator: next reads and then
 * advances, while previous steps back and then reads.
 */
public final class ReadOnlyListIterator extends ReadOnlyIterator implements ListIterator {
    public ReadOnlyListIterator(ReadOnlyList list, int index) {
        super((byte) 0, list);
        // index may equal size, which places the cursor after the last element; for a 3-element
        // list, 3 is allowed and 4 throws.
        if (index < 0 || index > list.size()) {
            throw new IndexOutOfBoundsException("index: " + index + ", size: " + list.size());
        }
        this.index = index;
    }

    @Override
    public boolean hasPrevious() {
        return index > 0;
    }

    @Override
    public Object previous() {
        if (!hasPrevious()) {
            throw new NoSuchElementException();
        }
        // Pre-decrement: with index 2, previous returns element 1 and leaves index at 1, so a
        // following next returns that same element again.
        return list.get(--index);
    }

    @Override
    public int nextIndex() {
        return index;
    }

    @Override
    public int previousIndex() {
        // At the start of the list this gives -1.
        return index - 1;
    }

    @Override
    public void set(Object element) {
        throw new UnsupportedOperationException("Operation is not supported for read-only collection");
    }

    @Override
    public void add(Object element) {
        throw new UnsupportedOperationException("Operation is not supported for read-only collection");
    }
}

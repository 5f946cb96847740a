/* A list built by appending, then frozen read-only (CollectionUtils2.newBuilder / compact). */
package unnamed;

import java.util.AbstractList;
import java.util.Arrays;
import java.util.Objects;
import java.util.RandomAccess;

public final class WorkIdList<E> extends AbstractList<E> implements RandomAccess {
    /**
     * Shared empty list, created with capacity 0 and marked read-only by the static block, so any
     * add, remove or set on it throws UnsupportedOperationException.
     */
    public static final WorkIdList EMPTY = new WorkIdList(0);

    static {
        EMPTY.readOnly = true;
    }

    public Object[] items;
    public int size;
    public boolean readOnly;

    public WorkIdList(int capacity) {
        items = new Object[capacity];
    }

    public void checkMutable() {
        if (readOnly) throw new UnsupportedOperationException();
    }

    @Override
    public E get(int index) {
        // Bounds are checked against size, not items.length, so spare capacity slots are never
        // readable.
        Objects.checkIndex(index, size);
        return (E) items[index];
    }

    @Override
    public int size() {
        return size;
    }

    @Override
    public void add(int index, E element) {
        checkMutable();
        Objects.checkIndex(index, size + 1);
        // Growth doubles the array with a floor of 4: capacities go 0, 4, 8, 16.
        if (size == items.length) items = Arrays.copyOf(items, Math.max(4, size * 2));
        // Shifts the tail right by one; an index equal to size is an append, with a zero-length
        // copy.
        System.arraycopy(items, index, items, index + 1, size - index);
        items[index] = element;
        size++;
        modCount++;
    }

    @Override
    public E remove(int index) {
        checkMutable();
        E old = get(index);
        System.arraycopy(items, index + 1, items, index, size - index - 1);
        // Clears the freed last slot so the array keeps no reference to the removed element.
        items[--size] = null;
        modCount++;
        return old;
    }

    @Override
    public E set(int index, E element) {
        checkMutable();
        E old = get(index);
        items[index] = element;
        return old;
    }
}

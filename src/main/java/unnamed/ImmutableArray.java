/*
 * An immutable list that reads the first length slots of a backing array from offset zero. It
 * exposes that array and length to the base class for bulk operations and reports itself as a full
 * view rather than a partial one.
 */
package unnamed;

import java.util.Objects;

public final class ImmutableArray extends ImmutableCollectionBase {
    /**
     * Shared empty instance whose length and backing array are both zero-sized.
     */
    public static final ImmutableArray EMPTY = new ImmutableArray(0, new Object[0]);
    public final transient Object[] elements;
    public final transient int length;

    /**
     * The array is stored as given, not copied. Only its first length slots are ever read, so
     * length must not exceed elements.length.
     */
    public ImmutableArray(int length, Object[] elements) {
        this.elements = elements;
        this.length = length;
    }

    @Override
    public int copyInto(Object[] destination) {
        Object[] source = this.elements;
        int size = this.length;
        // Copies exactly length elements to the start of destination, which must hold at least
        // that many, and returns that count.
        System.arraycopy(source, 0, destination, 0, size);
        return size;
    }

    @Override
    public Object[] internalElements() {
        return this.elements;
    }

    @Override
    public int internalLength() {
        return this.length;
    }

    @Override
    public int startOffset() {
        return 0;
    }

    @Override
    public boolean isPartialView() {
        return false;
    }

    @Override
    public Object get(int index) {
        // Bounds are checked against length rather than the array size, so slots past length
        // cannot be reached. A null slot makes requireNonNull throw.
        Indexes.checkElementIndex(index, this.length);
        Object element = this.elements[index];
        Objects.requireNonNull(element);
        return element;
    }

    @Override
    public int size() {
        return this.length;
    }

    @Override
    public Object writeReplace() {
        return super.writeReplace();
    }
}

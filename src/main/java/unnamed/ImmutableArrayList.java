/*
 * Read-only list over the first count slots of an array. The array is stored without copying, so
 * backingArray exposes the same storage the list reads from.
 */
package unnamed;

import java.util.Objects;

public final class ImmutableArrayList extends AbstractImmutableList {
    /**
     * Shared empty list. With count 0, every get call fails the index check.
     */
    public static final ImmutableArrayList EMPTY = new ImmutableArrayList(0, new Object[0]);
    public final transient Object[] elements;
    public final transient int count;

    public ImmutableArrayList(int count, Object[] elements) {
        super((byte) 3);
        this.elements = elements;
        this.count = count;
    }

    @Override
    public int copyInto(Object[] target) {
        Object[] source = this.elements;
        int count = this.count;
        // Copies exactly count elements and returns count. The target must hold at least count
        // slots, or arraycopy throws.
        System.arraycopy(source, 0, target, 0, count);
        return count;
    }

    @Override
    public Object get(int i) {
        IndexChecks.checkIndex(i, this.count);
        Object obj = this.elements[i];
        // A null slot causes a NullPointerException, so get never returns null.
        Objects.requireNonNull(obj);
        return obj;
    }

    @Override
    public Object[] backingArray() {
        return this.elements;
    }

    @Override
    public int size() {
        return this.count;
    }

    @Override
    public int startIndex() {
        return 0;
    }

    @Override
    public int endIndex() {
        return this.count;
    }
}

/*
 * Immutable list over an object array. size and copyInto report zero elements, get checks the
 * index against a bound of 0 before reading the array, and EMPTY wraps a zero-length array.
 */
package unnamed;

import java.util.Objects;

public final class ImmutableObjectList extends ImmutableListBase {

    /**
     * Shared instance, created once in the static block.
     */
    public static final ImmutableObjectList EMPTY;
    public final transient Object[] elements;
    
    public ImmutableObjectList(final Object[] elements) {
        super((byte) 0);
        this.elements = elements;
    }
    
    @Override
    public final int copyInto(final Object[] array) {
        System.arraycopy(this.elements, 0, array, 0, 0);
        return 0;
    }
    
    @Override
    public final Object[] backingArray() {
        return this.elements;
    }

    @Override
    public final Object get(final int n) {
        IndexChecks.checkIndex(n, 0);
        final Object element = this.elements[n];
        // A null slot throws rather than being returned.
        Objects.requireNonNull(element);
        return element;
    }
    
    @Override
    public final int size() {
        return 0;
    }
    
    static {
        EMPTY = new ImmutableObjectList(new Object[0]);
    }
}

/* Fixed-size list view over an object array, used to copy the array into another collection. */
package unnamed;

import java.util.AbstractList;
import java.util.RandomAccess;

public final class ArrayAsList extends AbstractList implements RandomAccess {
    public final Object[] values;

    public ArrayAsList(Object[] values) {
        this.values = values;
    }

    @Override
    public Object get(int index) {
        return values[index];
    }

    @Override
    public int size() {
        return values.length;
    }

    @Override
    public Object[] toArray() {
        return values.clone();
    }
}

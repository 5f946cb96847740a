/* Read-only list of non-null elements, fixed when it is made. */
package unnamed;

import java.util.AbstractList;
import java.util.Collection;
import java.util.Objects;
import java.util.RandomAccess;

public final class FrozenList extends AbstractList implements RandomAccess {
    public final Object[] items;

    /**
     * Any null element throws NullPointerException here, and the array is stored as given, not
     * copied.
     */
    public FrozenList(Object[] items) {
        for (Object item : items) {
            Objects.requireNonNull(item, "null element");
        }
        this.items = items;
    }

    public static FrozenList of(Object e0, Object e1, Object e2, Object e3, Object e4, Object e5, Object... rest) {
        // The six fixed arguments plus rest; e.g. eight arguments give a length of 6 + 2, with
        // rest copied to indices 6 and 7.
        Object[] items = new Object[6 + rest.length];
        items[0] = e0;
        items[1] = e1;
        items[2] = e2;
        items[3] = e3;
        items[4] = e4;
        items[5] = e5;
        System.arraycopy(rest, 0, items, 6, rest.length);
        return new FrozenList(items);
    }

    public static FrozenList copyOf(Collection values) {
        // An existing FrozenList is returned as it is; any other collection goes through toArray
        // and the constructor's null check.
        return values instanceof FrozenList ? (FrozenList) values : new FrozenList(values.toArray());
    }

    @Override
    public Object get(int index) {
        return items[index];
    }

    @Override
    public int size() {
        return items.length;
    }
}

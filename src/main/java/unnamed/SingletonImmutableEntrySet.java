/*
 * An immutable entry set built on a BackingMap. The only constructor sets singleton to true, so
 * size reports 1. contains accepts only a Map.Entry whose non-null value equals the map's value
 * for that key, so a null value always gives false. Iteration and copying both go through asList.
 */
package unnamed;

import java.util.Iterator;
import java.util.Map;

public final class SingletonImmutableEntrySet extends BaseImmutableSet {
    public final transient BackingMap map;
    public final transient Object[] entries;
    public final transient boolean singleton;

    public SingletonImmutableEntrySet(BackingMap map, Object[] entries) {
        this.map = map;
        this.entries = entries;
        this.singleton = true;
    }

    @Override
    public final int size() {
        return singleton ? 1 : 0;
    }

    @Override
    public final boolean contains(Object object) {
        if (object instanceof Map.Entry) {
            Map.Entry entry = (Map.Entry) object;
            Object key = entry.getKey();
            Object value = entry.getValue();
            if (value != null && value.equals(map.get(key))) {
                return true;
            }
        }
        return false;
    }

    @Override
    public final int copyIntoArray(Object[] object) {
        return asList().copyIntoArray(object);
    }

    @Override
    public final Iterator iterator() {
        return asList().listIterator(0);
    }

}

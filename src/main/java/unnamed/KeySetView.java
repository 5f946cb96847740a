// A set view of a map's keys: size and membership read the map; subclasses give the iterator and removal.
package unnamed;

import java.util.AbstractSet;
import java.util.Map;
import java.util.Objects;

public abstract class KeySetView extends AbstractSet {
    public final Map map;

    public KeySetView(Map map) {
        this.map = Objects.requireNonNull(map);
    }

    @Override
    public int size() {
        return map.size();
    }

    @Override
    public boolean contains(Object key) {
        return map.containsKey(key);
    }
}

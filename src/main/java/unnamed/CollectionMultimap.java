// A multimap kept as a map from each key to the collection of its values.
package unnamed;

import java.util.Map;

public class CollectionMultimap {
    public final Map map;

    public CollectionMultimap(Map map) {
        this.map = map;
    }

    public void removeKey(Object key) {
        map.remove(key);
    }
}

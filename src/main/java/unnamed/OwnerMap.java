// The map-backed multimap that owns WrappedCollection views: its key-to-collection map and its total size.
package unnamed;

import java.util.Map;

public class OwnerMap {
    public final Map map;
    public int totalSize;

    public OwnerMap(Map map) {
        this.map = map;
    }
}

/* Linked hash map in access order (least recently used first). */
package unnamed;

import java.util.LinkedHashMap;

public class AccessOrderMap extends LinkedHashMap {
    public final byte kind;

    public AccessOrderMap(int initialCapacity, float loadFactor, boolean accessOrder, byte kind) {
        super(initialCapacity, loadFactor, accessOrder);
        this.kind = kind;
    }
}

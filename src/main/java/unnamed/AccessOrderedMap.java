/* Linked hash map in access order (least recently used first). */
package unnamed;

public class AccessOrderedMap extends AccessOrderMap {
    public AccessOrderedMap(int initialCapacity, float loadFactor, boolean accessOrder, byte kind) {
        super(initialCapacity, loadFactor, accessOrder, kind);
    }
}

/*
 * Raw final HashMap subclass that adds no members and behaves exactly like HashMap.
 */
package unnamed;

import java.util.HashMap;

public final class ObjectHashMap extends HashMap {
}

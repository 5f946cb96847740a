// An object's members by name, in the order they were added.
package unnamed;

import java.util.LinkedHashMap;

public final class ObjectMap {
    public final LinkedHashMap entries = new LinkedHashMap();
}

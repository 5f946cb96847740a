// A map that can be frozen: a frozen map is copied before it is changed (FocusSearch.mergeOptionalMap).
package unnamed;

import java.util.LinkedHashMap;
import java.util.Map;

public final class OptionalMap extends LinkedHashMap {
    public boolean mutable = true;

    public OptionalMap() {
    }

    public OptionalMap(Map map) {
        super(map);
    }

    public OptionalMap mutableCopy() {
        return new OptionalMap(this);
    }

    public void checkMutable() {
        if (!mutable) {
            throw new UnsupportedOperationException();
        }
    }
}

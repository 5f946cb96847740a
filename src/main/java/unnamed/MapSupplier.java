/*
 * Passes a LinkedHashMap to the superclass constructor; as a ValueSupplier, get returns the
 * inherited field a.
 */
package unnamed;

import java.util.LinkedHashMap;

public final class MapSupplier extends dramerex.e implements ValueSupplier {
    public MapSupplier(LinkedHashMap linkedHashMap) {
        super(linkedHashMap);
    }

    @Override
    public final Object get() {
        return this.a;
    }
}

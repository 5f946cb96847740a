/*
 * Each get returns a new, empty, insertion-ordered LinkedHashMap whose initial capacity comes from
 * MapUtils.mapCapacity(0).
 */
package unnamed;

import java.io.Serializable;
import java.util.LinkedHashMap;

public final class LinkedHashMapSupplier implements Supplier2, Serializable
{
    private static final long serialVersionUID = 0L;
    
    @Override
    public final Object get() {
        return new LinkedHashMap<>(MapUtils.mapCapacity(0));
    }
}

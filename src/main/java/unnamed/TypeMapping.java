// A mapping of a type (ObjectCache.EMPTY): its three classes, its entries and an extra value.
package unnamed;

import java.util.List;

public final class TypeMapping {
    public final Class<?> type;
    public final Class<?> keyType;
    public final Class<?> valueType;
    public final List<MappingEntry> entries;
    public final Object extra;

    public TypeMapping(Class<?> type, Class<?> keyType, Class<?> valueType, List<MappingEntry> entries, Object extra) {
        this.type = type;
        this.keyType = keyType;
        this.valueType = valueType;
        this.entries = entries;
        this.extra = extra;
    }
}

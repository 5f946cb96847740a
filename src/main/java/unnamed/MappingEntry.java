// One entry of a TypeMapping: its three classes, its arguments, how it is encoded and an extra value.
package unnamed;

import java.util.List;

public final class MappingEntry {
    public final Class<?> type;
    public final Class<?> keyType;
    public final Class<?> valueType;
    public final List<?> arguments;
    public final EncodingStrategy encoding;
    public final Object extra;

    public MappingEntry(Class<?> type, Class<?> keyType, Class<?> valueType, List<?> arguments, EncodingStrategy encoding, Object extra) {
        this.type = type;
        this.keyType = keyType;
        this.valueType = valueType;
        this.arguments = arguments;
        this.encoding = encoding;
        this.extra = extra;
    }
}

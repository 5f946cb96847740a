// Three values carried together (the legacy Word codec's document model and per-row cell borders), and the colour of a
// Word colour reference.
package unnamed;

public final class SerializedParameters {
    public Object first;
    public Object second;
    public Object third;
    public final byte kind;

    public SerializedParameters(Object first, Object second, Object third, byte kind) {
        this.first = first;
        this.second = second;
        this.third = third;
        this.kind = kind;
    }

    // A key builder of the given kind; its slots are filled before it is built.
    public SerializedParameters(byte kind, boolean unused) {
        this(null, null, null, kind);
    }

    // Serialized key parameters: the value bytes, the type URL and the output prefix type.
    public static SerializedParameters create(String typeUrl, Object outputPrefixType, Object valueBytes) {
        return new SerializedParameters(valueBytes, typeUrl, outputPrefixType, (byte) 0);
    }

    public static SerializedParameters forParameters(String typeUrl, Object outputPrefixType, Object valueBytes) {
        return create(typeUrl, outputPrefixType, valueBytes);
    }

    // The borders of one table row: per cell whether it has any, its colour, and its four edges.
    public SerializedParameters(int cellCount) {
        this(new boolean[cellCount], new String[cellCount], new BorderCell[cellCount][4], (byte) 0);
    }

    // "#RRGGBB" of the red, green and blue bytes at offset.
    public static String colorAt(int offset, byte[] bytes) {
        return String.format("#%02X%02X%02X", bytes[offset] & 0xFF, bytes[offset + 1] & 0xFF, bytes[offset + 2] & 0xFF);
    }
}

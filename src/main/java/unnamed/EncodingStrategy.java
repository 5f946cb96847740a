// How a MappingEntry is encoded, by kind byte.
package unnamed;

public final class EncodingStrategy {
    public final byte kind;

    public EncodingStrategy(byte kind) {
        this.kind = kind;
    }
}

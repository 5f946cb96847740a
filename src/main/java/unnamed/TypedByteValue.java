// Kind-tagged shared object of the stream helpers (kind 8: BoundedLengths, kind 9: StreamUtils).
package unnamed;

public final class TypedByteValue {
    public final byte kind;

    public TypedByteValue(byte kind) {
        this.kind = kind;
    }
}

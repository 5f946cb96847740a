// Kind-tagged shared object of the field arithmetic helpers (kind 16: GaloisField128).
package unnamed;

public final class ByteValue {
    public final byte kind;

    public ByteValue(byte kind) {
        this.kind = kind;
    }
}

// Kind-tagged curve holder that MiscUtilsDeadHelpers registers under a key (kinds 8, 19, 22).
package unnamed;

public final class ByteCodec2 {
    public final byte kind;

    public ByteCodec2(byte kind) {
        this.kind = kind;
    }
}

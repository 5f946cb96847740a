// Kind-tagged wide curve holder that MiscUtilsDeadHelpers registers under a key (kind 16).
package unnamed;

public final class WideCodec {
    public final byte kind;

    public WideCodec(byte kind) {
        this.kind = kind;
    }
}

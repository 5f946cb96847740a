// An ODF package's manifest as read for decryption: the encrypted entries by path, and the rewritten manifest bytes.
package unnamed;

public final class ManifestRewrite {
    public final Object entries;
    public final Object manifestBytes;
    public final byte kind;

    public ManifestRewrite(Object entries, Object manifestBytes, byte kind) {
        this.entries = entries;
        this.manifestBytes = manifestBytes;
        this.kind = kind;
    }
}

/* Shared configuration object of several helpers, told apart by kind (for example the default encoder option). */
package unnamed;

public final class ConfigSource implements DigestUpdater {
    public final byte kind;

    public ConfigSource(byte kind) {
        this.kind = kind;
    }

    // Kind 17, the default option encoder, adds nothing to the digest.
    public void update(byte[] keyBytes, Object value, java.security.MessageDigest messageDigest) {
    }
}

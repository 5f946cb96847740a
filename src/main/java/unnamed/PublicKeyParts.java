/*
 * Splits a public key encoding into two equal halves, each one parameter element long.
 */
package unnamed;

public final class PublicKeyParts extends BaseKey {
    public final byte[] firstHalf;
    public final byte[] secondHalf;

    public PublicKeyParts(KeyParams2 keyParams2, byte[] encoded) {
        super(keyParams2, false);
        int e = keyParams2.params.elementLength();
        // With an element length of 32, the encoding must be exactly 64 bytes: bytes 0–31 become
        // firstHalf and 32–63 secondHalf.
        if (encoded.length == e + e) {
            this.firstHalf = ByteUtils.copyRange(0, e, encoded);
            this.secondHalf = ByteUtils.copyRange(e, e + e, encoded);
            return;
        }
        Log2.fail("public key encoding does not match parameters");
        throw null;
    }
}

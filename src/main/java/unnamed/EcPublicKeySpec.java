/*
 * Builds a public key from a raw encoding that must be exactly twice the domain's field size. The
 * first half and the second half become the point's two coordinates: for a 32-byte field the
 * encoding must be 64 bytes, split into 0–32 and 32–64.
 */
package unnamed;

public final class EcPublicKeySpec extends BaseKey {

    public final EcPoint point;

    public EcPublicKeySpec(KeyParameters keyParameters, byte[] encoded) {
        super(keyParameters, false);
        int size = keyParameters.domain.fieldSize();
        if (encoded.length != size << 1) {
            ErrorReporter2.fail("public key encoding does not match parameters");
            throw null;
        }
        this.point = new EcPoint(ByteUtils2.copyRange(0, size, encoded), ByteUtils2.copyRange(size, size << 1, encoded));
    }
}

package unnamed;

public final class PublicKeyParts extends BaseKey {
    public final byte[] firstHalf;
    public final byte[] secondHalf;

    public PublicKeyParts(KeyParams2 keyParams2, byte[] bArr) {
        super(keyParams2, false);
        int e = keyParams2.params.elementLength();
        if (bArr.length == e + e) {
            this.firstHalf = ByteUtils.copyRange(0, e, bArr);
            this.secondHalf = ByteUtils.copyRange(e, e + e, bArr);
            return;
        }
        Log2.fail("public key encoding does not match parameters");
        throw null;
    }
}

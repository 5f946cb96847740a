package unnamed;

/**
 * A public key together with its key parameters.
 */
public final class PublicKeyHolder extends BaseKey {

    /**
     * The public key.
     */
    public final byte[] publicKey;

    /**
     * Constructor.
     * @param parameters the key parameters
     * @param publicKey the encoded public key; a copy is stored
     */
    public PublicKeyHolder(KeyConfig parameters, byte[] publicKey) {
        super(parameters, false);

        int size = publicKey.length;
        int bitLength = parameters.bitLength << 7;

        if (size != (bitLength / 8) + 16) {
            ErrorReporter2.report("'publicKey' has invalid length");
            throw null;
        }
        this.publicKey = ByteUtils.copy(publicKey);
    }
}

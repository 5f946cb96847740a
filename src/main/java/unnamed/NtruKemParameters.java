/*
 * Named parameter sets, each pairing a name with a ciphertext size from which the private key size
 * is derived.
 */
package unnamed;

public final class NtruKemParameters {

    public static final NtruKemParameters KEM768 = new NtruKemParameters("NTRU+KEM768", 1152);
    public static final NtruKemParameters KEM864 = new NtruKemParameters("NTRU+KEM864", 1296);
    public static final NtruKemParameters KEM1152 = new NtruKemParameters("NTRU+KEM1152", 1728);

    public final String name;
    public final short ciphertextSize;
    public final int privateKeySize;

    public NtruKemParameters(String name, int ciphertextSize) {
        this.name = name;
        // Stored as a short; each listed size is below 32767, so it fits.
        this.ciphertextSize = (short) ciphertextSize;
        // Twice the ciphertext size plus 32; for example, 1152 gives 2336.
        this.privateKeySize = (ciphertextSize << 1) + 32;
    }

}

// A key's parameter set as PublicKeyHolder reads it: bitLength, from which the key's encoded length follows.
package unnamed;

public final class KeyConfig {
    public final int bitLength;

    public KeyConfig(int bitLength) {
        this.bitLength = bitLength;
    }
}

/*
 * Private-key parameters that check the encoded length against the parameter set, keep the bytes
 * returned by Digest2.copy, and support JAAS-style destruction through Digest2.clear.
 */
package unnamed;

import javax.security.auth.Destroyable;

public final class DestroyablePrivateKeyParams extends BaseKey implements Destroyable {

    public final byte[] keyBytes;
    /**
     * Volatile so isDestroyed reads the latest value without taking the lock that destroy holds.
     */
    public volatile boolean destroyed;

    public DestroyablePrivateKeyParams(KeyParameterSet parameterSet, byte[] encoded) {
        super(parameterSet, true);
        int length = encoded.length;
        boolean variantFlag = parameterSet.variantFlag;
        short baseSize = parameterSet.baseSize;
        // Worked example: with baseSize 32 and extraSize 2, extra is 16 and the accepted length is
        // 512 + 16 + (512 + 16 + 16) = 1072 bytes.
        int extra = (parameterSet.extraSize << 6) / 8;
        if (length != (baseSize << 4) + extra + ((baseSize << 7) / 8 + 16 + extra)) {
            AppLogger.illegalArgument("'privateKey' has invalid length");
            throw null;
        }
        this.keyBytes = Digest2.copy(encoded);
    }

    @Override
    public final synchronized void destroy() {
        // The flag guards against clearing the bytes a second time.
        if (!destroyed) {
            destroyed = true;
            Digest2.clear(keyBytes);
        }
    }

    @Override
    public final boolean isDestroyed() {
        return destroyed;
    }
}

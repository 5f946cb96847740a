/*
 * Holds a key data buffer and accepts only inputs of exactly 1056 bytes.
 */
package unnamed;

public final class KeyDataBlock extends KeyDataBase {
    public final byte[] keyData;

    public KeyDataBlock(byte[] input, String tag) {
        super(false, tag);
        if (input.length == 1056) {
            this.keyData = Digest2.copy(input);
            return;
        }
        // Any other length is reported and construction then ends with a thrown exception.
        ErrorReporter2.report("'keyData' has invalid length");
        throw null;
    }
}

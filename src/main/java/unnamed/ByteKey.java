/*
 * Hash key made from a cloned byte array plus a 16-bit id. Two keys are equal only when the ids
 * match and the byte contents are equal.
 */
package unnamed;

import java.util.Arrays;

public final class ByteKey {
    public final byte[] bytes;
    public final short shortId;

    public ByteKey(byte[] blob, int id) {
        this.bytes = org.bouncycastle.util.Arrays.clone(blob);
        // The id is cut to 16 bits, so ids 65537 and 1 give equal keys.
        this.shortId = (short) id;
    }

    @Override
    public final boolean equals(Object other) {
        if (!(other instanceof ByteKey)) {
            return false;
        }
        ByteKey key = (ByteKey) other;
        if (key.shortId != this.shortId) {
            return false;
        }
        return Arrays.equals(this.bytes, key.bytes);
    }

    @Override
    public final int hashCode() {
        return org.bouncycastle.util.Arrays.hashCode(this.bytes) ^ this.shortId;
    }
}

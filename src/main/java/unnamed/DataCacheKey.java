/*
 * Combines a source key and a signature key into one cache key whose digest, equality and hash
 * each depend on both parts, always in source-then-signature order.
 */
package unnamed;

import java.security.MessageDigest;

public final class DataCacheKey implements RequestKey {
    public final RequestKey sourceKey;
    public final RequestKey signature;

    public DataCacheKey(RequestKey sourceKey, RequestKey signature) {
        this.sourceKey = sourceKey;
        this.signature = signature;
    }

    @Override
    public final void updateDigest(MessageDigest digest) {
        // Order matters: the source is fed to the digest before the signature, so swapping the two
        // parts gives a different digest.
        sourceKey.updateDigest(digest);
        signature.updateDigest(digest);
    }

    @Override
    public final boolean equals(Object other) {
        // Equal only to another DataCacheKey whose parts are both equal; a null argument fails the
        // instanceof check.
        if (other instanceof DataCacheKey) {
            DataCacheKey key = (DataCacheKey) other;
            if (sourceKey.equals(key.sourceKey)) {
                if (signature.equals(key.signature)) {
                    return true;
                }
            }
        }

        return false;
    }

    @Override
    public final int hashCode() {
        // Uses the usual 31-multiplier combination, so a source hash of 2 and a signature hash of
        // 5 give 2*31+5 = 67.
        int result = sourceKey.hashCode();
        result = result * 31;
        int hash = signature.hashCode();
        return result + hash;
    }

    @Override
    public final String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("DataCacheKey{sourceKey=");
        RequestKey sourceKey = this.sourceKey;
        builder.append(sourceKey);
        builder.append(", signature=");
        RequestKey signature = this.signature;
        builder.append(signature);
        builder.append('}');
        return builder.toString();
    }
}

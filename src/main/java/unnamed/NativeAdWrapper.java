/*
 * Protobuf-lite message builder that passes the given message to the base Builder.
 */
package unnamed;

import com.google.protobuf.GeneratedMessageLite;

public final class NativeAdWrapper extends GeneratedMessageLite.Builder {

    public NativeAdWrapper(GeneratedMessageLite ad) {
        super(ad);
    }
}

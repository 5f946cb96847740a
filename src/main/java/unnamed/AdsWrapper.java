/*
 * Protobuf-lite builder constructed around the given message instance.
 */
package unnamed;

import com.google.protobuf.GeneratedMessageLite;

public final class AdsWrapper extends GeneratedMessageLite.Builder {
    public AdsWrapper(GeneratedMessageLite wrapped) {
        super(wrapped);
    }
}

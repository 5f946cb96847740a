/*
 * Protobuf-lite builder that passes its owning message to the base Builder.
 */
package unnamed;

import com.google.protobuf.GeneratedMessageLite;

public final class AdsMobileWrapper extends GeneratedMessageLite.Builder {
    public AdsMobileWrapper(GeneratedMessageLite owner) {
        super(owner);
    }
}

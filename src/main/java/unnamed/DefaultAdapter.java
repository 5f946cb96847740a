/*
 * Protobuf lite builder that starts from the message instance passed in.
 */
package unnamed;

import com.google.protobuf.GeneratedMessageLite;

public final class DefaultAdapter extends GeneratedMessageLite.Builder {

    public DefaultAdapter(GeneratedMessageLite defaultRegistry) {
        super(defaultRegistry);
    }
}

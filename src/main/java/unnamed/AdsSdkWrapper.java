/*
 * Protobuf-lite message builder that passes the given message to the library's Builder
 * constructor.
 */
package unnamed;

import com.google.protobuf.GeneratedMessageLite;

public final class AdsSdkWrapper extends GeneratedMessageLite.Builder {
    public AdsSdkWrapper(GeneratedMessageLite owner) {
        super(owner);
    }
}

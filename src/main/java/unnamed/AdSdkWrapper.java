/*
 * Subclass of GeneratedMessageLite.Builder that adds nothing, only passing the parent message to
 * the superclass constructor.
 */
package unnamed;

import com.google.protobuf.GeneratedMessageLite;

public final class AdSdkWrapper extends GeneratedMessageLite.Builder {
    public AdSdkWrapper(GeneratedMessageLite parent) {
        super(parent);
    }
}

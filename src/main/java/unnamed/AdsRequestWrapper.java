/*
 * Adds no behaviour; the constructor passes the request straight to GeneratedMessageLite.Builder.
 */
package unnamed;

import com.google.protobuf.GeneratedMessageLite;

public final class AdsRequestWrapper extends GeneratedMessageLite.Builder {
    public AdsRequestWrapper(GeneratedMessageLite request) {
        super(request);
    }
}

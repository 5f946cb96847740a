/*
 * Adds no behaviour; the constructor passes the request straight to z11$a.
 */
package unnamed;

import com.google.protobuf.GeneratedMessageLite;

public final class AdsRequestWrapper extends GeneratedMessageLite.Builder {
    public AdsRequestWrapper(GeneratedMessageLite request) {
        super(request);
    }
}

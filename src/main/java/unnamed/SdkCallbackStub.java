/*
 * Specializes the SDK's z11$a callback base, handing the given z11 request straight to its
 * constructor.
 */
package unnamed;

import com.google.protobuf.GeneratedMessageLite;

public final class SdkCallbackStub extends GeneratedMessageLite.Builder {
    public SdkCallbackStub(GeneratedMessageLite nativeAdRequest) {
        super(nativeAdRequest);
    }
}

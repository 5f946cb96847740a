/*
 * Specializes the SDK's z11$a callback base, handing the given z11 request straight to its
 * constructor.
 */
package unnamed;

import dramerex.z11$a;

public final class SdkCallbackStub extends z11$a {
    public SdkCallbackStub(dramerex.z11 nativeAdRequest) {
        super(nativeAdRequest);
    }
}

package unnamed;

import dramerex.z11$a;

public final class NativeAdWrapper extends z11$a {

    /**
     * Passes the ad straight to the superclass constructor and adds no state.
     */
    public NativeAdWrapper(dramerex.z11 ad) {
        super(ad);
    }
}

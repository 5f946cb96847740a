package unnamed;

import dramerex.z11$a;

public final class AdsWrapper extends z11$a {
    public AdsWrapper(dramerex.z11 wrapped) {
        super(wrapped);
    }
}

package unnamed;

import dramerex.z11$a;

public final class AdsMobileWrapper extends z11$a {
    public AdsMobileWrapper(dramerex.z11 owner) {
        super(owner);
    }
}

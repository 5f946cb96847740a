package unnamed;

import dramerex.z11$a;

/**
 * Adds nothing to the superclass; it only forwards parent to it.
 */
public final class AdsBuilder extends z11$a {

    public AdsBuilder(dramerex.z11 parent) {
        super(parent);
    }
}

/*
 * Subclass of z11$a that adds nothing, only passing the parent z11 to the superclass constructor.
 */
package unnamed;

import dramerex.z11$a;

public final class AdSdkWrapper extends z11$a {
    public AdSdkWrapper(dramerex.z11 parent) {
        super(parent);
    }
}

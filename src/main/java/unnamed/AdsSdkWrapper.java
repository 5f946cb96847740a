package unnamed;

import dramerex.z11$a;

public final class AdsSdkWrapper extends z11$a {
    /**
     * Adds no behaviour; it only passes the owner to the superclass.
     */
    public AdsSdkWrapper(dramerex.z11 owner) {
        super(owner);
    }
}

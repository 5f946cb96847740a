package unnamed;

import dramerex.z11$a;

/**
 * Adds nothing; only passes the registry to the superclass constructor.
 */
public final class DefaultAdapter extends z11$a {

    public DefaultAdapter(dramerex.z11 defaultRegistry) {
        super(defaultRegistry);
    }
}

package unnamed;

import dramerex.z11$a;

/**
 * Passes the adapter to the superclass constructor and adds nothing else.
 */
public final class NativeAdBinder extends z11$a
{
    public NativeAdBinder(dramerex.z11 divAdapter) {
        super(divAdapter);
    }
}

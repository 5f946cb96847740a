/*
 * Holds one shared TypedArrayWrapper, built with byte 12 when the class initializes.
 */
package unnamed;

public abstract class DefaultConfigHolder
{
    public static final TypedArrayWrapper DEFAULT_CONFIG;
    
    static {
        DEFAULT_CONFIG = new TypedArrayWrapper((byte)12);
    }
}

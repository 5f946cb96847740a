/*
 * Holds one shared DefaultFactory, created once when the class initializes.
 */
package unnamed;

public abstract class SharedDefaults
{
    public static final DefaultFactory defaultFactory;

    static {
        defaultFactory = new DefaultFactory();
    }
}

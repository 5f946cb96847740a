/*
 * Holds one eagerly created DefaultSingleton, built once during class initialization.
 */
package unnamed;

public final class DefaultSingleton extends OptionBase {
    public static final DefaultSingleton instance;
    static {
        instance = new DefaultSingleton();
    }
}

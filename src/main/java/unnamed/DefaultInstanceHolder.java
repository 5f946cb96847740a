/*
 * SingletonBase subclass exposing one shared INSTANCE and no members of its own.
 */
package unnamed;

public final class DefaultInstanceHolder extends SingletonBase {
    public static final DefaultInstanceHolder INSTANCE = new DefaultInstanceHolder();
}

/*
 * Holds one shared INSTANCE; the class declares no state or behavior.
 */
package unnamed;

public final class EmptyMapSingleton {
    public static final EmptyMapSingleton INSTANCE = new EmptyMapSingleton();
}

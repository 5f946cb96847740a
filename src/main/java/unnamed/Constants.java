/*
 * Holds one shared Sentinel, EMPTY, created once when the class loads.
 */
package unnamed;

public abstract class Constants {
    public static final Sentinel EMPTY = new Sentinel();
}

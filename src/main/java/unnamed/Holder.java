/*
 * Holds one SharedValue instance, created once when the class loads.
 */
package unnamed;

public abstract class Holder {
    public static final SharedValue INSTANCE = new SharedValue();
}

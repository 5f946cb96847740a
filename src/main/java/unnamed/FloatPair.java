/*
 * Mutable holder for two float values with no behavior.
 */
package unnamed;

public final class FloatPair {
    public float first;
    public float second;
}

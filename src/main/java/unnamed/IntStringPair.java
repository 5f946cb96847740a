/*
 * Mutable pair of a string label and an int value, without behavior.
 */
package unnamed;

public final class IntStringPair {
    public String label;
    public int value;
}

/*
 * Mutable holder for a single float scale, read and written directly.
 */
package unnamed;

public final class ScaleHolder {
    public float scale;
}

/* Delay helpers. */
package unnamed;

public abstract class DelayUtils {
    /** The value kept within min and max. */
    public static int bounded(int value, int min, int max) {
        return Math.max(min, Math.min(max, value));
    }
}

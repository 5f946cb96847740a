package unnamed;

// Keeps a value inside a range.
public final class RangeUtils {

    public static int clamp(int value, int min, int max) {
        return Math.max(min, Math.min(max, value));
    }
}

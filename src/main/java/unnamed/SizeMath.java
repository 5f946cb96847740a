package unnamed;

// Rounds a pixel size scaled by a factor, never below a minimum.
public final class SizeMath {
    public static int scale(int size, float factor, int min) {
        return Math.max(min, Math.round(size * factor));
    }
}

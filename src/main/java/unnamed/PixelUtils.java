package unnamed;

// Pixel sizes from computed (density-scaled) values.
public final class PixelUtils {

    public static int roundToPx(float value) {
        return Math.round(value);
    }
}

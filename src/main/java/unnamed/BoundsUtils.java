package unnamed;

/** Relations between the line rectangles of a text selection outline. */
public final class BoundsUtils {
    private BoundsUtils() {
    }

    /** The lower line follows the upper one closely (a gap of at most a line height) and they overlap sideways. */
    public static boolean areAdjacent(Bounds upper, Bounds lower) {
        if (!upper.isUsable() || !lower.isUsable()) return false;
        float lineHeight = Math.min(upper.height(), lower.height());
        float gap = lower.top - upper.bottom;
        return gap >= -lineHeight * 0.5f && gap <= lineHeight && lower.left < upper.right && upper.left < lower.right;
    }
}

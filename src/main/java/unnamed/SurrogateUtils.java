// Surrogate-pair checks at a text index and a linear scale, under the names the editors and the sheet view use.
package unnamed;

public final class SurrogateUtils {
    private SurrogateUtils() {
    }

    public static boolean check(int index, int back, CharSequence text) {
        return StringIndexHelper.isHighSurrogateBefore(index, back, text);
    }

    public static boolean splitsSurrogatePair(int index, int back, CharSequence text) {
        return StringIndexHelper.isHighSurrogateBefore(index, back, text);
    }

    public static boolean isCodePointBoundary(int index, int back, CharSequence text) {
        return StringIndexHelper.isHighSurrogateBefore(index, back, text);
    }

    // (value - from) * factor + base.
    public static float scaleOffset(float value, float from, float factor, float base) {
        return StringIndexHelper.lerp(value, from, factor, base);
    }
}

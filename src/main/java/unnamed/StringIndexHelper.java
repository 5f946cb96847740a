// Index checks on text (surrogate pairs at a cut, clamping) and small message builders, under the names their callers use.
package unnamed;

public final class StringIndexHelper {
    private StringIndexHelper() {
    }

    // True when the character back before index is a high surrogate, so cutting at index splits a pair.
    public static boolean isHighSurrogateBefore(int index, int back, CharSequence text) {
        return Character.isHighSurrogate(text.charAt(index - back));
    }

    public static boolean hasHighSurrogateBefore(int index, int back, CharSequence text) {
        return isHighSurrogateBefore(index, back, text);
    }

    public static boolean splitsSurrogatePair(int index, int back, CharSequence text) {
        return isHighSurrogateBefore(index, back, text);
    }

    public static boolean isSplitSurrogate(int index, int back, CharSequence text) {
        return isHighSurrogateBefore(index, back, text);
    }

    public static boolean isValidIndex(int index, int back, CharSequence text) {
        return isHighSurrogateBefore(index, back, text);
    }

    // A dangling high surrogate at the end of a text may be cut off.
    public static boolean isTrimmableAt(int index, int back, CharSequence text) {
        return isHighSurrogateBefore(index, back, text);
    }

    // value kept within min and the text's length.
    public static int clamp(int value, int min, CharSequence text) {
        return Math.max(min, Math.min(value, text.length()));
    }

    // The HTTP/2 error code of an error kind (0 NO_ERROR ... 13 HTTP_1_1_REQUIRED), or -1 for none.
    public static int httpCode(int errorCode) {
        return errorCode >= 0 && errorCode <= 13 ? errorCode : -1;
    }

    // (a - b) * fraction + base: with base b, the point that fraction of the way from b to a.
    public static float lerp(float a, float b, float fraction, float base) {
        return (a - b) * fraction + base;
    }

    public static String prepend(StringBuilder sb, String prefix) {
        return prefix + sb;
    }

    public static String concat(String prefix, Object value) {
        return prefix + value;
    }

    public static String nameOf(int code) {
        return Integer.toString(code);
    }

    public static void appendPosition(int column, String separator, String lineSeparator, StringBuilder sb) {
        sb.append(column).append(separator).append(lineSeparator);
    }

    // The colour as hex digits after the builder's text.
    public static String appendInt(StringBuilder sb, int color) {
        return sb.append(Integer.toHexString(color)).toString();
    }
}

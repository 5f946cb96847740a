// Rounding and ceiling division, closing search results, and small string builders, under the names their callers use.
package unnamed;

import java.io.Closeable;
import java.io.IOException;
import java.io.File;
import java.util.List;

public final class MathHelper {
    private MathHelper() {
    }

    public static int roundToInt(float value) {
        return Math.round(value);
    }

    // (value + divisor - one) / divisor2: with one = 1 and divisor2 = divisor, value divided by divisor rounded up.
    public static long ceilDivide(long value, long divisor, long one, long divisor2) {
        return (value + divisor - one) / divisor2;
    }

    public static long addSubtractDivide(long value, long divisor, long one, long divisor2) {
        return ceilDivide(value, divisor, one, divisor2);
    }

    public static void closeResults(Closeable results) throws IOException {
        results.close();
    }

    public static RuntimeException indexError(int index, List<?> list) {
        return ExceptionFactory.indexError(index, list);
    }

    // The path without its extension (the last dot of the file name and what follows).
    public static String baseName(String path) {
        int dot = path.lastIndexOf('.');
        return dot > path.lastIndexOf(File.separatorChar) ? path.substring(0, dot) : path;
    }

    public static StringBuilder newBuilder(String text) {
        return new StringBuilder(text);
    }

    public static void appendAll(StringBuilder sb, String a, Object b, String c, Object d) {
        sb.append(a).append(b).append(c).append(d);
    }

    public static String join(StringBuilder sb, Object a, String b) {
        return sb.append(a).append(b).toString();
    }

    public static String join(String a, String b, String c) {
        return a + b + c;
    }

    public static String append(StringBuilder sb, String a, Object b) {
        return sb.append(a).append(b).toString();
    }

    public static String appendAll(StringBuilder sb, String a, String b) {
        return sb.append(a).append(b).toString();
    }

    public static String concat(StringBuilder sb, String a, String b) {
        return sb.append(a).append(b).toString();
    }

    public static String concat(String a, String b, char c) {
        return a + b + c;
    }
}

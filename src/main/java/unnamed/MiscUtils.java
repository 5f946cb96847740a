/*
 * Unrelated static helpers. They cover FIPS checks around Conscrypt, mappings from small integer
 * codes (starting at 1) to booleans, names or comparisons, linear scaling, and builders that join
 * text with numbers.
 */
package unnamed;

import java.util.Collections;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Set;

import org.openxmlformats.schemas.wordprocessingml.x2006.main.STBorder;

public abstract class MiscUtils {
    public static final int LEGACY_MODE;
    public static final int DEFAULT_MODE;

    static {
        LEGACY_MODE = 1;
        DEFAULT_MODE = 1;
    }

    /**
     * Returns true when FIPS-only mode is off. Otherwise it asks Conscrypt by reflection whether
     * this is a BoringSSL FIPS build, and treats any failure to find or call that method as false.
     */
    public static final boolean isBoringSslFips(int i) {
        boolean fipsOnly = !isNotFipsMode(i);
        if (!fipsOnly) {
                return true;
        }
        Boolean fipsBuild;
        try {
            fipsBuild = (Boolean) Class.forName("org.conscrypt.Conscrypt").getMethod("isBoringSslFIPSBuild", new Class[0]).invoke(null, new Object[0]);
        } catch (Exception unused) {
            FipsChecker.logger.info("Conscrypt is not available or does not support checking for FIPS build.");
            fipsBuild = Boolean.FALSE;
        }
        return fipsBuild;
    }

    public static final boolean isNotFipsMode(int i) {
        return !FipsChecker.isFipsOnly();
    }

    /**
     * Codes 1–3 give false and codes 4–5 give true; for example 4 gives i2 = 3, so true. Any other
     * code ends in throw null, which raises a NullPointerException.
     */
    public static boolean isSkippable(int i) {
        int i2 = i - 1;
        if (i2 == 0 || i2 == 1 || i2 == 2) {
            return false;
        }
        if (i2 != 3 && i2 != 4) {
            throw null;
        }
        return true;
    }

    /**
     * Mutates the caller's builder and returns its full text; for example, a builder holding "a="
     * with prefix "x" and i 5 gives "a=x5".
     */
    public static String appendPair(int i, StringBuilder append, String prefix) {
        append.append(prefix);
        append.append(i);
        return append.toString();
    }

    public static StringBuilder newBuilderWith(String prefix, String suffix) {
        return new StringBuilder(prefix).append(suffix);
    }

    public static Set newIdentitySet() {
        return Collections.newSetFromMap(new IdentityHashMap());
    }

    /**
     * Code 1 tests equality and code 2 inequality. Code 3 tests c > c2, or >= when not strict; any
     * other code tests c < c2, or <= when not strict. For example, code 4 with 'a', 'b' and strict
     * gives true.
     */
    public static boolean compareChars(int typeCode, char c, char c2, boolean strict) {
        if (typeCode == 1) {
            return c == c2;
        }
        if (typeCode != 2) {
            return typeCode == 3 ? strict ? c > c2 : c >= c2 : strict ? c < c2 : c <= c2;
        }
        return c != c2;
    }

    /**
     * Code 1 is true only outside FIPS-only mode; any other code also accepts a Conscrypt
     * BoringSSL FIPS build.
     */
    public static boolean isFipsCompliant(int i) {
        if (i == 1) {
            return isNotFipsMode(i);
        }
        return isBoringSslFips(i);
    }

    /**
     * Codes outside 1–4 return the four-letter text "null", not a null reference.
     */
    public static String describeSource(int typeCode) {
            if (typeCode == 1) return "UNKNOWN";
            if (typeCode == 2) return "ESTIMATED";
            if (typeCode == 3) return "PUBLISHER_PROVIDED";
            return typeCode == 4 ? "PRECISE" : "null";
    }

    /**
     * For example, value 5, min 2, scale 3 and offset 1 give (5 - 2) * 3 + 1 = 10.
     */
    public static double scaleAndOffset(double value, double min, double scale, double offset) {
        return ((value - min) * scale) + offset;
    }

    public static String concatWithClass(Class clazz, String prefix, String suffix) {
        return new StringBuilder(prefix).append(clazz).append(suffix).toString();
    }

    /**
     * Reads jsoup.queryMode, defaulting to "legacy", and returns the first code from
     * IntEnums.values(3) whose name matches it ignoring case. The names are Legacy, Web and Check
     * for codes 1, 2 and 3. A value that matches none is reported and 0 is returned.
     */
    public static int resolveQueryMode() {
        String mode = System.getProperty("jsoup.queryMode", "legacy");
        for (int i : IntEnums.values(3)) {
                String name;
                int i2 = i - 1;
                if (i2 == 0) {
                        name = "Legacy";
                } else if (i2 == 1) {
                        name = "Web";
                } else if (i2 != 2) {
                        throw null;
                } else {
                        name = "Check";
                }
            if (name.equalsIgnoreCase(mode)) {
                return i;
            }
        }
        ErrorReporter2.report(CodeUtils.concatThree("Invalid jsoup.queryMode: ", mode, "; expected legacy, web, or check"));
        return 0;
    }

    public static void validateBorderStyles(String left, String right, String top, String bottom, String start) {
        STBorder.Enum.forString(left);
        STBorder.Enum.forString(right);
        STBorder.Enum.forString(top);
        STBorder.Enum.forString(bottom);
        STBorder.Enum.forString(start);
    }

    /**
     * Appends the sequence's size to the caller's builder, changing it, and returns the whole
     * content.
     */
    public static String appendSize(SizedSequence sequence, StringBuilder sb) {
        sb.append(sequence.size());
        return sb.toString();
    }

    /** Moves base by (to - from) scaled by t: with base = from, the value a fraction t of the way to to. */
    public static double interpolate(double to, double from, double t, double base) {
        return (to - from) * t + base;
    }

    /** A builder holding a + b + c + d + e (script text around two numbers). */
    public static StringBuilder newBuilder(String a, int b, String c, int d, String e) {
        StringBuilder builder = new StringBuilder(a);
        return appendMixedInPlace(builder, b, c, d, e);
    }

    /**
     * Returns the same builder it was given, so calls can be chained.
     */
    public static StringBuilder appendMixedInPlace(StringBuilder builder, int a, String b, int c, String d) {
        return builder.append(a).append(b).append(c).append(d);
    }

    /**
     * Same appends as appendMixedInPlace, but returns the finished text; the builder keeps the
     * appended content.
     */
    public static String appendMixedAndBuild(StringBuilder builder, int a, String b, int c, String d) {
        return appendMixedInPlace(builder, a, b, c, d).toString();
    }
}

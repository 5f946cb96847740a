/*
 * String builders for messages, file names and scripts. Most methods are aliases that hand on to a
 * few cores: concat for two or three objects, concat with a number, startBuilder and buildString
 * for builders, and dropLast for trimming. getProcessInfo and its aliases read this process's
 * memory state from ActivityManager.
 */
package unnamed;

import android.app.ActivityManager;

/** String building shared by messages, file names and scripts, and this process's state. */
public final class AppUtils {
    private AppUtils() {
    }

    public static String concat(Object a, Object b) {
        // String.valueOf turns a null first part into "null" instead of throwing, and + does the
        // same for b, so concat(null, "x") is "nullx".
        return String.valueOf(a) + b;
    }

    public static String concat(Object a, Object b, Object c) {
        return String.valueOf(a) + b + c;
    }

    /** prefix, number, suffix: concat(3, "row ", " of") is "row 3 of". */
    public static String concat(int number, String prefix, String suffix) {
        // With an int first and two Strings, Java's overload rules choose this form over the
        // Object one, since this form needs no boxing.
        return prefix + number + suffix;
    }

    public static String joinPair(Object a, Object b) {
        return concat(a, b);
    }

    public static String joinFileName(String baseName, String extension) {
        return baseName + extension;
    }

    public static String suffixWith(Object body, String suffix) {
        return concat(body, suffix);
    }

    public static String join(Object a, Object b, Object c) {
        return concat(a, b, c);
    }

    public static String joinThree(Object a, Object b, Object c) {
        return concat(a, b, c);
    }

    public static String joinWithSpace(Object a, Object b, Object c) {
        return concat(a, b, c);
    }

    public static String concatFour(Object a, Object b, Object c, Object d) {
        return String.valueOf(a) + b + c + d;
    }

    public static StringBuilder startBuilder(String a, Object b) {
        // Returns the builder unfinished, so the caller can append more before calling toString.
        return new StringBuilder(a).append(b);
    }

    public static StringBuilder startBuilder(String a, Object b, Object c) {
        return new StringBuilder(a).append(b).append(c);
    }

    public static StringBuilder concatBuilder(String a, Object b) {
        return startBuilder(a, b);
    }

    public static StringBuilder titleWithSeparator(String a, Object b) {
        return startBuilder(a, b);
    }

    public static StringBuilder concatToBuilder(String a, Object b, Object c) {
        return startBuilder(a, b, c);
    }

    /** prefix, number, middle as a builder for the rest of the message. */
    public static StringBuilder newMessageBuilder(int number, String prefix, String middle) {
        return new StringBuilder(prefix).append(number).append(middle);
    }

    public static String buildString(StringBuilder sb, Object a, Object b, Object c, Object d) {
        // Appends to the caller's builder, which is changed, and then returns the text built so
        // far.
        return sb.append(a).append(b).append(c).append(d).toString();
    }

    public static String finishFive(StringBuilder sb, Object a, Object b, Object c, Object d) {
        return buildString(sb, a, b, c, d);
    }

    /** Ends a script: the builder, then the flag, then the closing text. */
    public static String joinScript(String suffix, StringBuilder sb, boolean flag) {
        // The boolean is written as "true" or "false": a builder holding "x(" with flag true and
        // suffix ")" gives "x(true)".
        return sb.append(flag).append(suffix).toString();
    }

    /** The text without its last count characters: dropLast(4, 0, "a.hwp") is "a". */
    public static String dropLast(int count, int start, String text) {
        // The end index, length minus count, must not fall below start or substring throws
        // StringIndexOutOfBoundsException: dropLast(4, 0, "abc") throws, and dropLast(4, 1,
        // "xa.hwp") gives "a".
        return text.substring(start, text.length() - count);
    }

    public static String trimRange(int count, int start, String text) {
        return dropLast(count, start, text);
    }

    public static String formatName(int count, int start, String text) {
        return dropLast(count, start, text);
    }

    public static String toFieldName(int count, int start, String text) {
        return dropLast(count, start, text);
    }

    /** This process's state (its importance: foreground, visible …). */
    public static ActivityManager.RunningAppProcessInfo getProcessInfo() {
        ActivityManager.RunningAppProcessInfo info = new ActivityManager.RunningAppProcessInfo();
        // getMyMemoryState fills the given object in place; a new object is made on each call, so
        // callers never share a result.
        ActivityManager.getMyMemoryState(info);
        return info;
    }

    public static ActivityManager.RunningAppProcessInfo currentProcessInfo() {
        // Every alias below makes a new query through getProcessInfo.
        return getProcessInfo();
    }

    public static ActivityManager.RunningAppProcessInfo myProcessInfo() {
        return getProcessInfo();
    }

    public static ActivityManager.RunningAppProcessInfo getCurrentProcessInfo() {
        return getProcessInfo();
    }

    public static ActivityManager.RunningAppProcessInfo getRunningAppProcessInfo() {
        return getProcessInfo();
    }

    public static ActivityManager.RunningAppProcessInfo getMyProcessInfo() {
        return getProcessInfo();
    }
}

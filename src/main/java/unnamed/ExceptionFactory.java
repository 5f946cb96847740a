/*
 * Static helpers that build runtime exceptions without throwing them, plus StringBuilder shortcuts
 * and integer size arithmetic. Exception messages name only the value's class, through describe,
 * and never its contents. Many methods forward unchanged to one shared implementation, so changing
 * that target changes all of its aliases. REASONS is a fixed, unmodifiable set that is handed out
 * as is.
 */
package unnamed;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Builds the exceptions that the rejecting encoders and handlers throw, the message strings of
 * formats and records, and the size fractions of sheets and charts.
 */
public final class ExceptionFactory {
    /** Failure reasons that the document script may send; any other becomes "parse". */
    private static final Set<String> REASONS = Collections.unmodifiableSet(new HashSet<>(Arrays.asList(
            "parse", "limit", "encrypted", "unsupported", "pages", "configuration")));

    private ExceptionFactory() {
    }

    public static RuntimeException create(Object value) {
        // For example, a String value gives "Couldn't find an encoder for java.lang.String", and
        // null gives "Couldn't find an encoder for null".
        return new IllegalArgumentException("Couldn't find an encoder for " + describe(value));
    }

    public static RuntimeException unsupported(Object value) {
        return new UnsupportedOperationException("Unsupported value: " + describe(value));
    }

    public static RuntimeException unsupportedValue(Object value) {
        return unsupported(value);
    }

    public static RuntimeException unexpectedValue(Object value) {
        return new IllegalStateException("Unexpected value: " + describe(value));
    }

    /**
     * fromValue, forValue and of all forward to unexpectedValue, so each gives an
     * IllegalStateException.
     */
    public static RuntimeException fromValue(Object value) {
        return unexpectedValue(value);
    }

    public static RuntimeException forValue(Object value) {
        return unexpectedValue(value);
    }

    public static RuntimeException of(Object value) {
        return unexpectedValue(value);
    }

    public static RuntimeException indexError(int index, List<?> list) {
        // Only the list's size is read, and the index is not compared with it, so the caller
        // decides when the index is out of range.
        return new IndexOutOfBoundsException("Index: " + index + ", Size: " + list.size());
    }

    public static Set<String> allowedReasons() {
        // The set itself is returned. It is unmodifiable, so a caller that adds to it or removes
        // from it gets UnsupportedOperationException.
        return REASONS;
    }

    private static String describe(Object value) {
        return value == null ? "null" : value.getClass().getName();
    }

    public static StringBuilder newBuilder(String start) {
        return new StringBuilder(start);
    }

    public static StringBuilder newBuilderFive(Object a, Object b, Object c, Object d, Object e) {
        // Each argument goes through append(Object), so a null argument becomes the text "null".
        return new StringBuilder().append(a).append(b).append(c).append(d).append(e);
    }

    public static void appendInPlace(StringBuilder sb, Object a, Object b, Object c, Object d) {
        // This mutates the caller's builder and returns nothing.
        sb.append(a).append(b).append(c).append(d);
    }

    public static void appendAll(StringBuilder sb, Object a, Object b, Object c, Object d) {
        appendInPlace(sb, a, b, c, d);
    }

    public static String buildString(StringBuilder sb, Object a, Object b) {
        // The builder still holds the appended text after toString, so reusing it carries the
        // earlier content forward.
        return sb.append(a).append(b).toString();
    }

    public static String appendAndBuild(StringBuilder sb, Object a, Object b) {
        return buildString(sb, a, b);
    }

    public static String concatThree(StringBuilder sb, Object a, Object b) {
        return buildString(sb, a, b);
    }

    public static String concatWithBuilder(StringBuilder sb, Object a, Object b) {
        return buildString(sb, a, b);
    }

    public static String appendAndClose(StringBuilder sb, Object a, Object b) {
        return buildString(sb, a, b);
    }

    public static String appendClosing(StringBuilder sb, long value, Object end) {
        // The long is appended in decimal: a value of 42 with an end of ")" adds "42)".
        return sb.append(value).append(end).toString();
    }

    /** fraction of size, rounded, and never below minimum: fractionOf(1500, 0.72f, 1) is 1080. */
    public static int fractionOf(int size, float fraction, int minimum) {
        // The product is computed in float, and Math.round clamps results beyond int range to
        // Integer.MAX_VALUE or MIN_VALUE. For example, fractionOf(10, 0.04f, 1) rounds 0.4 to 0,
        // and max then lifts it to 1.
        return Math.max(minimum, Math.round(size * fraction));
    }

    public static int computePeekHeight(int size, float fraction, int minimum) {
        // computePeekHeight, scale, heightFor and scaledPixels all forward unchanged to
        // fractionOf.
        return fractionOf(size, fraction, minimum);
    }

    public static int scale(int size, float fraction, int minimum) {
        return fractionOf(size, fraction, minimum);
    }

    public static int heightFor(int size, float fraction, int minimum) {
        return fractionOf(size, fraction, minimum);
    }

    public static int scaledPixels(int size, float fraction, int minimum) {
        return fractionOf(size, fraction, minimum);
    }

    /** Where a part of the given size starts when centred in total, from start. */
    public static int centerOffset(int total, int part, int divisor, int start) {
        // Integer division truncates: total 100, part 33, divisor 2 and start 10 give 10 + 67/2 =
        // 43. A divisor of 0 throws ArithmeticException.
        return start + (total - part) / divisor;
    }
}

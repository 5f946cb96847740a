package unnamed;

import java.io.IOException;

/**
 * Messages for failures (prefix, value, suffix …), the exceptions that rejecting handlers throw,
 * and fail, which ends a write with an IOException.
 */
public final class ErrorFactory {
    private ErrorFactory() {
    }

    public static void fail(String message) {
        throw ErrorFactory.<RuntimeException>sneaky(new IOException(message));
    }

    public static RuntimeException create(Object value) {
        return toError(value);
    }

    public static RuntimeException createError(Object value) {
        return toError(value);
    }

    public static RuntimeException newError(Object value) {
        return toError(value);
    }

    public static RuntimeException newException(Object value) {
        return toError(value);
    }

    public static RuntimeException forValue(Object value) {
        return toError(value);
    }

    public static RuntimeException unsupported(Object value) {
        return new UnsupportedOperationException(String.valueOf(value));
    }

    public static RuntimeException propagate(Object value) {
        return toError(value);
    }

    /** A runtime exception as it is, any other throwable wrapped, anything else as the message. */
    public static RuntimeException toError(Object value) {
        if (value instanceof RuntimeException) {
            return (RuntimeException) value;
        }
        if (value instanceof Throwable) {
            return new RuntimeException((Throwable) value);
        }
        return new IllegalStateException(String.valueOf(value));
    }

    public static String message(int value, String prefix) {
        return prefix + value;
    }

    public static String message(String a, int b, String c, int d, String e) {
        return a + b + c + d + e;
    }

    public static String describe(int value, String prefix) {
        return prefix + value;
    }

    public static String concat(Object a, Object b, Object c) {
        return String.valueOf(a) + b + c;
    }

    /** prefix, number, suffix: concat(3, "tag [", "]") is "tag [3]". */
    public static String concat(int value, String prefix, String suffix) {
        return prefix + value + suffix;
    }

    /** first label, first number, second label, second number. */
    public static String concat(int first, int second, String firstLabel, String secondLabel) {
        return firstLabel + first + secondLabel + second;
    }

    public static StringBuilder appendBetween(StringBuilder sb, String before, long value, String after) {
        return sb.append(before).append(value).append(after);
    }

    /** One step of a hash: (hash + value's hash) * multiplier. */
    public static int hashStep(int hash, int multiplier, long value) {
        return (hash + Long.hashCode(value)) * multiplier;
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> T sneaky(Throwable t) throws T {
        throw (T) t;
    }
}

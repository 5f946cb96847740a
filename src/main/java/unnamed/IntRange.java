/* Helpers for enums kept as ints (value = ordinal + 1) and for building statements from numbers. */
package unnamed;

public abstract class IntRange {
    /** The ordinal of an enum kept as its ordinal plus one; 0 stands for null. */
    public static int ordinalOf(int value) {
        if (value == 0) {
            throw new NullPointerException();
        }
        return value - 1;
    }

    public static String concat(long number, String prefix, String suffix) {
        return prefix + number + suffix;
    }
}

/* Enums kept as ints (value = ordinal + 1): all values of an enum, and the ordinal of one value. */
package unnamed;

public abstract class EnumOrdinals {
    public static int[] values(int count) {
        return IntEnums.values(count);
    }

    public static int ordinal(int value) {
        return IntRange.ordinalOf(value);
    }
}

package unnamed;

/** Overflow-checked int sums. */
public final class IntMath {
    /** The sum of all values; throws ArithmeticException when it does not fit an int. */
    public static int add(int... values) {
        int sum = 0;
        for (int value : values) {
            sum = Math.addExact(sum, value);
        }
        return sum;
    }
}

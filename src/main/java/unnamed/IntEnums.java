/* Values of an enum kept as ints: its ordinals 1 to count. */
package unnamed;

public abstract class IntEnums {
    public static int[] values(int count) {
        int[] values = new int[count];
        for (int i = 0; i < count; i++) {
            values[i] = i + 1;
        }
        return values;
    }
}

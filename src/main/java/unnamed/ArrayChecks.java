// Array helpers of the readers: the shared empty byte array and the range and element checks.
package unnamed;

import java.util.Objects;

public final class ArrayChecks {
    public static final byte[] SHARED_BYTES = new byte[0];

    private ArrayChecks() {
    }

    public static void checkFromIndexSize(int off, int len, int arrayLength) {
        Objects.checkFromIndexSize(off, len, arrayLength);
    }

    public static void checkRange(int off, int len, byte[] array) {
        Objects.checkFromIndexSize(off, len, array.length);
    }

    public static void checkBounds(int off, int len, byte[] array) {
        Objects.checkFromIndexSize(off, len, array.length);
    }

    // Fails on the first null among the first count elements.
    public static void checkElementsNotNull(int count, Object[] values) {
        for (int i = 0; i < count; i++) {
            Objects.requireNonNull(values[i], "at index " + i);
        }
    }
}

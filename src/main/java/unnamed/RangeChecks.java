/* Bounds checks of array slices. */
package unnamed;

import java.util.Objects;

public final class RangeChecks {
    private RangeChecks() {
    }

    /** Throws IndexOutOfBoundsException unless offset..offset+length lies within the array. */
    public static void checkOffsetLength(int offset, int length, byte[] array) {
        Objects.checkFromIndexSize(offset, length, array.length);
    }
}

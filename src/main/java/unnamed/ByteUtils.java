// Copies of byte arrays for the key classes (each form is used by a different file).
package unnamed;

import java.util.Arrays;

public final class ByteUtils {
    private ByteUtils() {
    }

    public static byte[] copyOf(byte[] bytes) {
        return bytes == null ? null : bytes.clone();
    }

    public static byte[] copy(byte[] bytes) {
        return copyOf(bytes);
    }

    public static byte[] copyRange(int from, int to, byte[] bytes) {
        return Arrays.copyOfRange(bytes, from, to);
    }
}

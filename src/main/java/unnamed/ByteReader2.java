/* Little-endian reads from byte arrays, and an index check. */
package unnamed;

import com.google.common.base.Preconditions;

public final class ByteReader2 {
    private ByteReader2() {
    }

    public static int readUnsignedShort(byte[] data, int offset) {
        // Low byte first, so bytes 0x34, 0x12 give 0x1234. Masking with 0xFF stops negative bytes
        // from sign-extending.
        return (data[offset] & 0xFF) | (data[offset + 1] & 0xFF) << 8;
    }

    public static long readUnsignedInt(int offset, byte[] data) {
        // The long cast keeps the high half from turning negative, so results run from 0 to
        // 4294967295.
        return readUnsignedShort(data, offset) | (long) readUnsignedShort(data, offset + 2) << 16;
    }

    public static int checkElementIndex(int index, int size) {
        return Preconditions.checkElementIndex(index, size);
    }
}

/* Little-endian reads from byte arrays, and the OLE compound file signature check. */
package unnamed;

/**
 * Offsets are not range-checked; a read past the end throws ArrayIndexOutOfBoundsException.
 */
public abstract class BinaryUtils {
    public static final byte[] OLE_SIGNATURE = {(byte) 0xD0, (byte) 0xCF, 0x11, (byte) 0xE0, (byte) 0xA1, (byte) 0xB1, 0x1A, (byte) 0xE1};

    public static boolean isOleCompoundFile(byte[] data) {
        // Null input or input shorter than eight bytes is never an OLE file.
        if (data == null || data.length < OLE_SIGNATURE.length) return false;
        for (int i = 0; i < OLE_SIGNATURE.length; i++) {
            if (data[i] != OLE_SIGNATURE[i]) return false;
        }
        return true;
    }

    public static int readUInt16(byte[] data, int offset) {
        // Example: bytes 0x34, 0x12 give 0x1234.
        return (data[offset] & 0xFF) | (data[offset + 1] & 0xFF) << 8;
    }

    public static int readInt32(int offset, byte[] data) {
        // The last byte goes into the sign bit, so 0x80 or more there gives a negative int.
        return (data[offset] & 0xFF) | (data[offset + 1] & 0xFF) << 8 | (data[offset + 2] & 0xFF) << 16 | (data[offset + 3] & 0xFF) << 24;
    }
}

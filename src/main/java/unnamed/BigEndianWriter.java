package unnamed;

public abstract class BigEndianWriter {


    /**
     * Writes the most significant byte first, so 0x01020304 becomes 01 02 03 04.
     */
    public static void writeInt(int value, ql1 writer) {
        writer.a((byte) (value >>> 24));
        writer.a((byte) (value >>> 16));
        writer.a((byte) (value >>> 8));
        writer.a((byte) (value));
    }
}

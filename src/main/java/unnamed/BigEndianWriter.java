/*
 * Writes an int to a digest sink as four bytes, most significant byte first.
 */
package unnamed;

public abstract class BigEndianWriter {


    public static void writeInt(int value, DigestSink writer) {
        writer.updateByte((byte) (value >>> 24));
        writer.updateByte((byte) (value >>> 16));
        writer.updateByte((byte) (value >>> 8));
        writer.updateByte((byte) (value));
    }
}

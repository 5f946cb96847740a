/*
 * Adds static helpers that write a whole byte array, or an int as the four bytes from
 * ByteUtil.intToBytes, into a ByteArrayOutputStream.
 */
package unnamed;

import java.io.ByteArrayOutputStream;

public abstract class StreamWriterBase extends EncodableBase implements EncodableContent {
    public static void writeBytes(byte[] bytes, ByteArrayOutputStream stream) {
        stream.write(bytes, 0, bytes.length);
    }

    public static void writeInt(ByteArrayOutputStream stream, int i) {
        stream.write(ByteUtil.intToBytes(i), 0, 4);
    }

    public StreamWriterBase(boolean debugEnabled) {
        super(debugEnabled);
    }
}

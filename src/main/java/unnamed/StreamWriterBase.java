/*
 * Adds static helpers that write a whole byte array, or an int as the four bytes from
 * ByteUtil.intToBytes, into a ByteArrayOutputStream.
 */
package unnamed;

import java.io.ByteArrayOutputStream;

import org.bouncycastle.crypto.params.AsymmetricKeyParameter;
import org.bouncycastle.util.Encodable;
import org.bouncycastle.util.Pack;

public abstract class StreamWriterBase extends AsymmetricKeyParameter implements Encodable {
    public static void writeBytes(byte[] bytes, ByteArrayOutputStream stream) {
        stream.write(bytes, 0, bytes.length);
    }

    public static void writeInt(ByteArrayOutputStream stream, int value) {
        stream.write(Pack.intToBigEndian(value), 0, 4);
    }

    public StreamWriterBase(boolean debugEnabled) {
        super(debugEnabled);
    }
}

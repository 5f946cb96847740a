/* Byte buffer helpers. */
package unnamed;

import java.nio.ByteBuffer;

public abstract class ByteBufferHelper {
    /** The buffer's remaining bytes as an array; the buffer's position is left where it was. */
    public static byte[] toBytes(ByteBuffer buffer) {
        ByteBuffer view = buffer.duplicate();
        byte[] bytes = new byte[view.remaining()];
        view.get(bytes);
        return bytes;
    }
}

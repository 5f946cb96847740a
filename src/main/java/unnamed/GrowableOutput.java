/* An in-memory byte output whose buffer grows as bytes are appended (ByteArraySink). */
package unnamed;

import java.io.ByteArrayOutputStream;

public abstract class GrowableOutput extends ByteArrayOutputStream {
    protected final void appendBytes(int offset, int num, byte[] bytes) {
        super.write(bytes, offset, num);
    }

    protected final byte[] copyBuffer() {
        return super.toByteArray();
    }
}

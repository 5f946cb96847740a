/* Byte array output stream without synchronisation, for building records in memory. */
package unnamed;

import java.io.ByteArrayOutputStream;

public class FastByteArrayOutputStream extends ByteArrayOutputStream {
    public static final int DEFAULT_SIZE = 1024;

    public FastByteArrayOutputStream() {
        super(DEFAULT_SIZE);
    }

    public FastByteArrayOutputStream(int size) {
        super(size);
    }
}

package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;

/** Collects encoded preview bytes up to 4 MiB; anything beyond sets overflowed and is dropped. */
public final class PngOutputBuffer extends OutputStream {
    private static final int LIMIT = 4194304;
    public final ByteArrayOutputStream buffer = new ByteArrayOutputStream();
    public boolean overflowed;

    @Override
    public void write(int b) {
        write(new byte[] {(byte) b}, 0, 1);
    }

    @Override
    public void write(byte[] b, int off, int len) {
        if (overflowed || buffer.size() + (long) len > LIMIT) {
            overflowed = true;
            return;
        }
        buffer.write(b, off, len);
    }
}

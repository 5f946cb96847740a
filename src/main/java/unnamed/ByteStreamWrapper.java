/* Input stream handed to a WebView response: closes its source as soon as the end is read. */
package unnamed;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

public final class ByteStreamWrapper extends FilterInputStream {
    public final byte kind;
    /**
     * Set once the source is closed. Later reads return -1 without touching the source.
     */
    public boolean closed;

    public ByteStreamWrapper(InputStream in, byte kind) {
        super(in);
        this.kind = kind;
    }

    @Override
    public int read() throws IOException {
        if (closed) return -1;
        int b = super.read();
        // Reaching the end closes the source at once instead of waiting for the caller.
        if (b < 0) close();
        return b;
    }

    @Override
    public int read(byte[] buffer, int offset, int length) throws IOException {
        if (closed) return -1;
        int n = super.read(buffer, offset, length);
        if (n < 0) close();
        return n;
    }

    @Override
    public void close() throws IOException {
        // Repeat closes do nothing, so a caller's close after end of stream doesn't close the
        // source a second time.
        if (closed) return;
        closed = true;
        super.close();
    }
}

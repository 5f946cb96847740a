/*
 * Wraps another stream and caps it at a byte count: each read, skip and available call is clamped
 * to remaining, which every successful read or skip lowers, so the stream reports end once that
 * many bytes have passed even when the wrapped stream has more.
 */
package unnamed;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/** A stream of a file whose size was checked: it ends at that size and reports what is left. */
public final class SizedInputStream extends FilterInputStream {
    private long remaining;

    public SizedInputStream(InputStream in, long size) {
        super(in);
        this.remaining = size;
    }

    @Override
    public int read() throws IOException {
        if (remaining <= 0) return -1;
        int b = super.read();
        if (b >= 0) remaining--;
        return b;
    }

    @Override
    public int read(byte[] b, int off, int len) throws IOException {
        if (remaining <= 0) return -1;
        // With 10 bytes left, a 4096-byte read asks the wrapped stream for only 10.
        int n = super.read(b, off, (int) Math.min(len, remaining));
        if (n > 0) remaining -= n;
        return n;
    }

    @Override
    public long skip(long n) throws IOException {
        long skipped = super.skip(Math.min(n, remaining));
        remaining -= skipped;
        return skipped;
    }

    @Override
    public int available() {
        return (int) Math.min(Integer.MAX_VALUE, remaining);
    }

    @Override
    public boolean markSupported() {
        return false;
    }
}

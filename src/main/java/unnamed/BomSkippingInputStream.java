/*
 * Wraps a stream behind a two-byte look-ahead window, so each byte handed out was read two
 * positions earlier from the wrapped stream. When skipBom is set, a window holding two zero bytes
 * ends the stream for good and calls release(). When skipBom is clear, bulk reads of three or more
 * bytes bypass the superclass. They fill the caller's array directly and refill the window
 * afterwards.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;

public final class BomSkippingInputStream extends LimitedInputStream2 {
    /**
     * Latched by isAtEnd and never cleared here, so after it is set read() returns -1 on every
     * call.
     */
    public boolean atEnd = false;

    /**
     * Next byte to hand out; lookahead2 holds the byte after it.
     */
    public int lookahead1;

    public int lookahead2;
    /**
     * Gates both the zero-pair end check and the bulk fast path: true enables the check, false
     * enables the fast path.
     */
    public boolean skipBom = true;

    public BomSkippingInputStream(InputStream in, int limit) {
        super(in, limit);
        try {
            // Primes the window. A wrapped stream shorter than two bytes is reported as ended, and
            // the constructor never completes.
            this.lookahead1 = in.read();
            int read = in.read();
            this.lookahead2 = read;
            if (read >= 0) {
                // Checks the first pair at once, so a stream that starts with two zero bytes is
                // ended before any read.
                isAtEnd();
            } else {
                ErrorReporter2.reportEndOfStream();
                throw null;
            }
        } catch (IOException e) {
            // Passes the IOException on unchecked, because the constructor declares none.
            throw sneakyThrow(e);
        }
    }

    // Marks the end once both look-ahead bytes are zero.
    public final boolean isAtEnd() {
        // Testing atEnd first makes release() run only on the first transition.
        if (!this.atEnd && this.skipBom && this.lookahead1 == 0 && this.lookahead2 == 0) {
            this.atEnd = true;
            release();
        }
        return this.atEnd;
    }

    @Override // unnamed.LimitedInputStream2
    public final int read() throws IOException {
        if (isAtEnd()) {
            return -1;
        }
        // Shifts the window by one. Example: window [A,B] and next byte C returns A, and the
        // window becomes [B,C].
        int newP2 = this.wrapped.read();
        if (newP2 >= 0) {
            int res = this.lookahead1;
            this.lookahead1 = this.lookahead2;
            this.lookahead2 = newP2;
            return res;
        }
        // The wrapped stream ran out before a zero pair was seen; this is reported, and the call
        // returns 0 rather than -1.
        ErrorReporter2.reportEndOfStream();
        return 0;
    }

    @Override // unnamed.LimitedInputStream2
    public final int read(byte[] b, int off, int len) throws IOException {
        int read;
        // The fast path needs room for the two buffered bytes plus at least one fresh byte.
        if (this.skipBom || len < 3) {
            return super.read(b, off, len);
        }
        if (this.atEnd) {
            return -1;
        }
        InputStream input = this.wrapped;
        // Fresh bytes go in two slots past off, leaving the first two slots for the window.
        // Example: off=0 and len=10 reads up to 8 bytes into b[2..9]. The result is n2+2 once the
        // window is refilled.
        int n2 = input.read(b, off + 2, len - 2);
        if (n2 >= 0) {
            b[off] = (byte) this.lookahead1;
            b[off + 1] = (byte) this.lookahead2;
            this.lookahead1 = input.read();
            int n3 = input.read();
            this.lookahead2 = n3;
            if (n3 >= 0) {
                read = n2 + 2;
                return read;
            }
        }
        // Reached when either the bulk read or the refill finds the wrapped stream exhausted.
        ErrorReporter2.reportEndOfStream();
        read = 0;
        return read;
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}

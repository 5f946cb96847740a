/* Input stream that checks its read guard before each read, so a cancelled preview stops reading. */
package unnamed;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

public final class GuardedInputStream extends FilterInputStream {
    public final ReadGuard guard;

    public GuardedInputStream(InputStream in, ReadGuard guard) {
        super(in);
        this.guard = guard;
    }

    @Override
    public int read() throws IOException {
        guard.checkCancelled();
        return super.read();
    }

    @Override
    public int read(byte[] buffer, int offset, int length) throws IOException {
        guard.checkCancelled();
        return super.read(buffer, offset, length);
    }

    @Override
    public long skip(long n) throws IOException {
        guard.checkCancelled();
        return super.skip(n);
    }
}

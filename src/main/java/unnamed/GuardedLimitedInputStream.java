/*
 * LimitedInputStream whose single-byte and array reads first call StrictModeHelper.beforeRead and
 * then read through the parent class.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;

import net.telrario.office.util.LimitedInputStream;

public final class GuardedLimitedInputStream extends LimitedInputStream {
    @Override
    public final int read() throws IOException {
        StrictModeHelper.beforeRead();
        return super.read();
    }

    @Override
    public final int read(byte[] b, int off, int len) throws IOException {
        StrictModeHelper.beforeRead();
        return super.read(b, off, len);
    }

    /**
     * Stream, limit and tag are passed to the parent unchanged.
     */
    public GuardedLimitedInputStream(InputStream in, long limit, String tag) {
        super(in, limit, tag);
    }
}

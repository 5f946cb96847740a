/*
 * Base InputStream that keeps a wrapped stream and an int limit. Its release switches BOM skipping
 * on when the wrapped stream supports it.
 */
package unnamed;

import java.io.InputStream;

public abstract class LimitedInputStream2 extends InputStream {
    public final InputStream wrapped;
    public final int limit;

    public LimitedInputStream2(InputStream inputStream, int limit) {
        this.wrapped = inputStream;
        this.limit = limit;
    }

    public final void release() {
        InputStream inputStream = this.wrapped;
        // Any other type of wrapped stream makes release a no-op.
        if (inputStream instanceof BomSkippingInputStream) {
            BomSkippingInputStream stream = (BomSkippingInputStream) inputStream;
            stream.skipBom = true;
            // isAtEnd is called after skipBom is set, so it sees the flag switched on. Its return
            // value is discarded.
            stream.isAtEnd();
        }
    }
}

/*
 * OutputStream that discards every byte and only adds up how many were written, in the public
 * count field. All three modes act the same in each write overload. Nothing is stored or
 * forwarded, so it can measure the size of output without keeping it.
 */
package unnamed;

import java.io.OutputStream;

public final class CountingOutputStream extends OutputStream {
    public final byte mode;

    public CountingOutputStream(byte mode) {
        this.mode = mode;
    }

    /**
     * Running total of accepted bytes. It is a long so that large outputs do not overflow it, and
     * it is updated without synchronization.
     */
    public long count;

    @Override
    public final void write(int i) {
        switch (this.mode) {
            case 0:
                this.count++;
                return;
            case 1:
                this.count++;
                return;
            default:
                this.count++;
                return;
        }
    }

    @Override
    public final void write(byte[] bytes) {
        switch (this.mode) {
            case 0:
                this.count += bytes.length;
                return;
            case 1:
                this.count += bytes.length;
                return;
            default:
                this.count += bytes.length;
                return;
        }
    }

    @Override
    public final void write(byte[] bytes, int off, int len) {
        switch (this.mode) {
            case 0:
                // Rejects any range that falls outside the array, for example off 4 and len 3 on a
                // 5-byte array (4+3=7 > 5). The last test catches off+len wrapping past
                // Integer.MAX_VALUE. After AppLogger.unexpectedState the method returns without
                // changing count.
                if (off < 0 || off > bytes.length || len < 0 || (off + len) > bytes.length || (off + len) < 0) {
                    AppLogger.unexpectedState();
                    return;
                }
                this.count += len;
                return;
            case 1:
                if (off < 0 || off > bytes.length || len < 0 || (off + len) > bytes.length || (off + len) < 0) {
                    AppLogger.unexpectedState();
                    return;
                }
                this.count += len;
                return;
            default:
                if (off < 0 || off > bytes.length || len < 0 || (off + len) > bytes.length || (off + len) < 0) {
                    AppLogger.unexpectedState();
                    return;
                }
                this.count += len;
                return;
        }
    }
}

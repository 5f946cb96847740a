/*
 * Input stream over a LimitableInputStream that tracks a saturating read position, an optional
 * byte limit and a single-use mark. The limit is kept here in markedLimit and bytesRemaining.
 * Before each read it is pushed into the wrapped stream's limitEnabled and limit, so both streams
 * stop at the same point. mark and reset pair this stream's position with the wrapped stream's
 * offset and markedOffset, and each reset consumes the mark. Interrupting the reading thread ends
 * the stream for good.
 */
package unnamed;

import java.io.FilterInputStream;
import java.io.IOException;

public final class MarkableInputStream extends FilterInputStream {
    public static final int DEFAULT_STATE = 0;

    public final LimitableInputStream bufferState;
    public final byte[] singleByte;

    /**
     * Set only by the interrupt check in read. Once true, every read returns -1.
     */
    public boolean closed;
    /**
     * When false, close leaves the wrapped stream open.
     */
    public boolean closeUnderlying = true;
    /**
     * Caches the wrapped stream's exhaustion verdict once the limit is reached, so it is asked
     * only once until the limit grows or is cleared, or a reset happens.
     */
    public boolean exhausted;

    public int position = 0;
    /**
     * Bytes still allowed under the limit. It only matters while markedLimit is nonzero.
     */
    public int bytesRemaining;

    public int markPosition;
    /**
     * Zero means no limit.
     */
    public short markedLimit;

    public MarkableInputStream(LimitableInputStream bufferState) {
        super(bufferState);
        this.singleByte = new byte[1];
        this.markPosition = -1;
        this.bufferState = bufferState;
        this.markedLimit = 0;
        this.bytesRemaining = 0;
        System.nanoTime();
    }

    public void updateBufferLimit(int limit) {
        // Shifts the remaining budget by the change in limit. This must be computed before
        // markedLimit is overwritten below. For example, limit 100 with 40 left, raised to 150,
        // leaves 90; lowered to 30 it goes negative and is clamped to 0.
        this.bytesRemaining =
                this.bytesRemaining
                        + (limit
                                - this.markedLimit);
        if (this.bytesRemaining < 0) {
            this.bytesRemaining = 0;
        }

        // A cleared or grown limit allows reading again after the previous limit was hit.
        if (limit == 0 || limit > this.markedLimit) {
            this.exhausted = false;
        }

        this.markedLimit = ((short) limit);
        LimitableInputStream state = this.bufferState;
        // Zero switches the wrapped stream's limit off rather than setting it to 0 bytes.
        if (limit == 0) {
            state.limitEnabled = false;
        } else {
            state.limitEnabled = true;

            state.limit = Math.max(0, this.bytesRemaining);
        }
    }

    @Override
    public void close() throws IOException {
        if (this.closeUnderlying) {
            super.close();
        }
    }

    @Override
    public void mark(int readLimit) {
        this.markPosition = this.position;
        LimitableInputStream bufferState = this.bufferState;

        bufferState.markedOffset = bufferState.offset;
    }

    @Override
    public boolean markSupported() {
        return true;
    }

    @Override
    public int read() throws IOException {
        byte[] bytes = this.singleByte;
        if (read(bytes, 0, 1) == -1) {
            return -1;
        }

        // Masking maps the signed byte to 0 through 255, keeping -1 free to mean end of stream.
        return bytes[0] & 255;
    }

    @Override
    public int read(byte[] buffer, int byteOffset, int byteCount) throws IOException {
        boolean hasLimit = this.markedLimit != 0;

        if (this.closed) {
            return -1;
        }

        // isInterrupted does not clear the interrupt flag, so the caller still sees it.
        if (Thread.currentThread().isInterrupted()) {
            this.closed = true;

            return -1;
        }

        LimitableInputStream bufferState = this.bufferState;
        // Once the budget is used up this returns end of stream, and requests larger than the
        // budget are trimmed to it.
        if (hasLimit) {
            if (this.bytesRemaining <= 0) {
                if (!this.exhausted) {
                    boolean isExhausted = false;
                    if (this.markedLimit != 0 && this.bytesRemaining <= 0) {
                        isExhausted = bufferState.checkExhausted();
                    }
                    this.exhausted = isExhausted;
                }

                return -1;
            }

            if (byteCount > this.bytesRemaining) {
                byteCount = this.bytesRemaining;
            }
        }

        // The wrapped stream gets the same budget, so it cannot hand back more than
        // bytesRemaining.
        if (hasLimit) {
            int bytesRemaining = this.bytesRemaining;
            bufferState.limitEnabled = true;
            bufferState.limit = Math.max(0, bytesRemaining);
        } else {
            bufferState.limitEnabled = false;
        }
        int bytesRead = super.read(buffer, byteOffset, byteCount);

        // End of stream leaves position and budget untouched.
        if (bytesRead == -1) {
            return bytesRead;
        }

        if (hasLimit && bytesRead > 0) {
            this.bytesRemaining -= bytesRead;
        }

        int position = this.position;
        // Saturating add: position MAX_VALUE-10 plus 20 bytes read stays at MAX_VALUE instead of
        // wrapping negative.
        this.position = bytesRead <= Integer.MAX_VALUE - position
                ? position + bytesRead
                : Integer.MAX_VALUE;

        return bytesRead;
    }

    @Override
    public void reset() {
        int lastMarkPosition = this.markPosition;
        // Both a position mark and a wrapped-stream offset mark must exist. Otherwise the reset is
        // reported and nothing changes.
        if (lastMarkPosition < 0) {
            Logger2.report("Resetting to invalid mark");
        } else {
            LimitableInputStream bufferState = this.bufferState;
            if (bufferState.markedOffset < 0) {
                Logger2.report("Resetting to invalid mark");
            } else {
                bufferState.offset = bufferState.markedOffset;
                bufferState.markedOffset = -1;
                this.exhausted = false;
                if (this.markedLimit != 0) {
                    // The budget is measured from the mark: limit 100 with the mark at position 30
                    // restores 70 bytes.
                    this.bytesRemaining = this.markedLimit - lastMarkPosition;
                    bufferState.limitEnabled = true;
                    bufferState.limit = Math.max(0, this.bytesRemaining);
                } else {
                    this.bytesRemaining = 0;

                    bufferState.limitEnabled = false;
                }
                this.position = this.markPosition;
                // Clearing both marks means a second reset without a fresh mark is reported as
                // invalid.
                this.markPosition = -1;
            }
        }
    }

    @Override
    public long skip(long byteCount) throws IOException {
        long skipped = 0L;
        if (byteCount <= 0) {
            return 0;
        }
        // The scratch buffer is borrowed from a shared pool and returned afterwards.
        byte[] bytes = (byte[]) LimitableInputStream.bufferPool.acquire();

        try {
            // Skipping reads through this stream's own read, so the limit, position and interrupt
            // handling all apply. It stops early at end of stream and returns the count actually
            // passed.
            while (skipped < byteCount) {
                long remaining = byteCount - skipped;
                int offset = 0;
                int length = (int) Math.min(remaining, bytes.length);
                int read = read(bytes, offset, length);
                if (read == -1) {
                    break;
                }
                skipped += read;
            }
        } finally {
            // The finally block returns the borrowed buffer to the pool even when a read throws.
            LimitableInputStream.bufferPool.release(bytes);
        }
        return skipped;
    }
}

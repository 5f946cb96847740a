/*
 * Wraps a byte stream and counts every byte delivered, including bytes consumed by `skip`.
 * `DocumentReadLimitException` is thrown as soon as the running total exceeds the limit, so
 * exactly `limit` bytes are allowed. Mark and reset are disabled so counted bytes can never be
 * re-read.
 */
package net.telrario.office.util;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

public class LimitedInputStream extends FilterInputStream
{
    private final String description;

    private final long limit;

    private long count = 0;

    public LimitedInputStream(
            InputStream input,
            long limit,
            String description)
    {
        super(input);
        this.limit = limit;
        this.description = description;
    }

    @Override
    public synchronized void mark(int readAheadLimit)
    {
        // mark/reset is not supported by bounded streams.
    }

    @Override
    public boolean markSupported()
    {
        return false;
    }

    /**
     * Public so code that reads around this stream can charge bytes to the same budget.
     * Non-positive amounts, such as -1 at end of stream, are ignored.
     */
    public void consumed(int amount) throws IOException
    {
        if (amount > 0 && (count += amount) > limit)
        {
            throw limitExceeded(count);
        }
    }

    public DocumentReadLimitException limitExceeded(long observed)
    {
        return new DocumentReadLimitException(
                description + " exceeds limit of " + limit + " bytes");
    }

    @Override
    public int read(byte[] buffer, int offset, int length)
            throws IOException
    {
        // Requests at most one byte past the remaining budget, so overrun is detected with one
        // extra byte. For example, with limit 100, count 95 and length 4096, the request is 6; if
        // all 6 arrive, count becomes 101 and the call throws. The floor of 1 keeps the request
        // positive once the budget is spent.
        int request = (int) Math.min(length, Math.max(1, limit - count + 1));
        int read = in.read(buffer, offset, request);
        consumed(read);
        return read;
    }

    @Override
    public synchronized void reset() throws IOException
    {
        throw new IOException("Reset is not supported by a bounded stream");
    }

    @Override
    public long skip(long byteCount) throws IOException
    {
        if (byteCount <= 0)
        {
            return 0;
        }
        // Skipping reads through `read` instead of delegating to `in.skip`, so skipped bytes are
        // counted against the limit. The scratch buffer is at most 8192 bytes.
        byte[] scratch = new byte[(int) Math.min(byteCount, 8192)];
        long skipped = 0;
        while (skipped < byteCount)
        {
            int read = read(
                    scratch,
                    0,
                    (int) Math.min(scratch.length, byteCount - skipped));
            if (read < 0)
            {
                break;
            }
            skipped += read;
        }
        return skipped;
    }

    @Override
    public int read() throws IOException
    {
        int value = in.read();
        // End of stream (-1) charges nothing.
        consumed(value >= 0 ? 1 : 0);
        return value;
    }
}

/*
 * Wraps a character reader and counts down a character budget. `DocumentReadLimitException` is
 * thrown once more than the limit has been read or skipped. Mark and reset throw, so nothing is
 * delivered twice.
 */
package net.telrario.office.util;

import java.io.FilterReader;
import java.io.IOException;
import java.io.Reader;

public final class LimitedReader extends FilterReader
{
    private long remaining;

    public LimitedReader(Reader reader, long limit)
    {
        super(reader);
        this.remaining = limit;
    }

    @Override
    public void mark(int readAheadLimit) throws IOException
    {
        throw new IOException("mark not supported");
    }

    @Override
    public boolean markSupported()
    {
        return false;
    }

    @Override
    public int read(char[] buffer, int offset, int length)
            throws IOException
    {
        // Asks for at most one character beyond the remaining budget, with a floor of 1. For
        // example, with 10 remaining and length 512, the request is 11, and receiving all 11
        // drives `remaining` to -1 and throws.
        int read = in.read(
                buffer,
                offset,
                (int) Math.min(length, Math.max(1, remaining + 1)));
        if (read > 0 && (remaining -= read) < 0)
        {
            throw new DocumentReadLimitException(
                    "XML character limit exceeded");
        }
        return read;
    }

    @Override
    public void reset() throws IOException
    {
        throw new IOException("reset not supported");
    }

    @Override
    public long skip(long count) throws IOException
    {
        if (count <= 0)
        {
            return 0;
        }
        // The skip is capped the same way, and skipped characters are charged against the budget
        // just like read ones.
        long skipped = in.skip(
                Math.min(count, Math.max(1, remaining + 1)));
        if ((remaining -= skipped) < 0)
        {
            throw new DocumentReadLimitException(
                    "XML character limit exceeded");
        }
        return skipped;
    }

    @Override
    public int read() throws IOException
    {
        int value = in.read();
        // End of stream (-1) leaves the budget untouched.
        if (value >= 0 && (remaining -= 1) < 0)
        {
            throw new DocumentReadLimitException(
                    "XML character limit exceeded");
        }
        return value;
    }
}

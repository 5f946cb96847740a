/*
 * Wraps an input stream, counts the bytes read through it and reports a short read when end of
 * stream arrives before expectedLength bytes have been seen. Every read path funnels its result
 * into onRead. onRead adds non-negative counts, and on -1 compares the running total with the
 * expected length. available reports whichever is larger: what the expected length promises or
 * what the underlying stream says.
 */
package unnamed;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

public final class ExpectedLengthInputStream extends FilterInputStream {
    public final long expectedLength;

    public int bytesRead = 0;

    public ExpectedLengthInputStream(InputStream input, long expectedLength) {
        super(input);
        this.expectedLength = expectedLength;
    }

    public void onRead(int readBytes) throws IOException {
        int previousRead = bytesRead;
        // For example, expected 100 with 60 read at end of stream leaves 40 and triggers the
        // report, while 100 or more read returns silently.
        if (readBytes >= 0) {
            bytesRead = previousRead + readBytes;
            return;
        }

        long remainingExpected = expectedLength - previousRead;
        if (remainingExpected <= 0) {
            return;
        }

        AppLogger.reportShortRead(
                IntRange.concat(expectedLength, "Failed to read all expected data, expected: ", ", but read: "),
                bytesRead);
    }

    @Override
    public synchronized int available() throws IOException {
        // For example, expected 100, 30 read and 5 available underneath gives 70.
        long remainingExpected = expectedLength - bytesRead;
        int remaining = in.available();
        return (int) Math.max(remainingExpected, remaining);
    }

    @Override
    public synchronized int read() throws IOException {
        int returnValue = super.read();

        // Single-byte reads become a count of 1 or the -1 end marker, so onRead sees the same
        // convention as bulk reads.
        onRead(
                // If this value is non-negative, it will always be exactly 1 byte.
                returnValue >= 0 ? 1 : -1);
        return returnValue;
    }

    @Override
    public int read(byte[] buffer) throws IOException {
        // Routes through the three-argument overload so counting happens in one place.
        return read(buffer, 0, buffer.length);
    }

    @Override
    public synchronized int read(byte[] buffer, int byteOffset, int byteCount)
            throws IOException {
        int returnValue = super.read(buffer, byteOffset, byteCount);
        onRead(returnValue);

        return returnValue;
    }
}

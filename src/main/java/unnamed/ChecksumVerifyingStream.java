/*
 * Wraps an input stream so that its bytes pass through a checksum and are counted. The checksum is
 * compared with an expected value once the stream ends or the configured size has been consumed. A
 * mismatch surfaces as an IOException from the read that reached that point. Instances come from a
 * CheckedStreamBuilder, and the constructor reads its stream, checksum, size and expected value
 * once.
 */
package unnamed;

import java.io.IOException;
import java.util.Objects;
import java.util.zip.CheckedInputStream;

public final class ChecksumVerifyingStream extends ReadHookInputStream {
    public final long expectedChecksum;
    public final long sizeLimit;
    public long bytesRead;
    public ChecksumVerifyingStream(CheckedStreamBuilder checkedStreamBuilder) throws IOException {
        super(new CheckedInputStream(checkedStreamBuilder.getInputStream(),
                Objects.requireNonNull(checkedStreamBuilder.checksum, "builder.checksum")),
                checkedStreamBuilder);
        long limit = checkedStreamBuilder.size;
        this.sizeLimit = limit;
        this.expectedChecksum = checkedStreamBuilder.expectedValue;
    }

    public static CheckedStreamBuilder builder() {
        CheckedStreamBuilder checkedStreamBuilder = new CheckedStreamBuilder();
        // A size of -1 disables the size trigger, so the checksum is compared only at the end of
        // the stream.
        checkedStreamBuilder.size = -1L;
        return checkedStreamBuilder;
    }

    @Override
    public final synchronized void afterRead(int n) throws IOException {
        synchronized (this) {
            if (n != -1) {
                this.bytesRead += n;
            }
            super.afterRead(n);
        }
        // Verify once the expected size is reached or the stream ends.
        boolean done = false;
        // Example: with a sizeLimit of 100, reads of 60 and then 40 bring bytesRead to 100, so the
        // second read triggers the comparison. Every later read compares again.
        if (this.sizeLimit > 0) {
            synchronized (this) {
                if (this.bytesRead >= this.sizeLimit) {
                    done = true;
                }
            }
        }
        if (done || n == -1) {
            if (this.expectedChecksum != ((CheckedInputStream) this.in).getChecksum().getValue()) {
                throw new IOException("Checksum verification failed.");
            }
        }
    }

    @Override
    public final synchronized long skip(long n) throws IOException {
        long skipped;
        // CheckedInputStream skips by reading, so skipped bytes still enter the checksum, and they
        // are counted here too.
        skipped = this.in.skip(n);
        this.bytesRead += skipped;
        return skipped;
    }
}

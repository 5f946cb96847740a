/*
 * Decrypts a CipherInputStream's output and passes it on, but keeps up to its latest 16 bytes
 * back, because only at end of stream is it known that they are the final padded block. Both read
 * methods refill only through fillBuffer. buffer, readPos and limit hold the bytes that may be
 * returned. tailBlock and pendingCount carry the held-back bytes from one refill to the next, and
 * finished marks that the padding has been removed. close wipes both arrays.
 */
package net.telrario.officereader.utils;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

import javax.crypto.CipherInputStream;

/**
 * Reads decrypted data, holds back the last 16-byte block until the end so its padding can be
 * stripped, and wipes its buffers on close.
 */
public final class DecryptingInputStream extends InputStream {
    public final CipherInputStream cipherStream;
    /**
     * Sized for 16 carried-over bytes plus one 8192-byte read.
     */
    public final byte[] buffer = new byte[8208];
    public final byte[] tailBlock = new byte[16];
    public int readPos;
    public int limit;
    public int pendingCount;
    /**
     * Set once the padding is stripped; after that, fillBuffer only reports whatever is left
     * before limit.
     */
    public boolean finished;

    public DecryptingInputStream(CipherInputStream cipherStream) {
        this.cipherStream = cipherStream;
    }

    @Override
    public final int read() throws IOException {
        if (!fillBuffer()) {
            return -1;
        }
        // Masked so bytes come back as 0 to 255, leaving -1 to mean end of stream.
        return buffer[readPos++] & 0xFF;
    }

    @Override
    public final int read(byte[] target, int offset, int length) throws IOException {
        // A zero-length request returns 0 without reading, even at end of stream.
        if (length == 0) {
            return 0;
        }
        if (!fillBuffer()) {
            return -1;
        }
        int n = Math.min(length, limit - readPos);
        System.arraycopy(buffer, readPos, target, offset, n);
        readPos += n;
        return n;
    }

    /**
     * Returns true while at least one byte lies between readPos and limit, loading more if needed,
     * and false only once the padded end has been drained.
     */
    public final boolean fillBuffer() throws IOException {
        if (readPos < limit) {
            return true;
        }
        if (finished) {
            return false;
        }
        while (true) {
            OdfPasswordDecoder.checkCancelled();
            // Held-back bytes go to the front so the new read continues them in order.
            System.arraycopy(tailBlock, 0, buffer, 0, pendingCount);
            int n = cipherStream.read(buffer, pendingCount, 8192);
            if (n < 0) {
                // The data must end on a full 16-byte block, so an empty stream with nothing
                // pending also fails here.
                if (pendingCount != tailBlock.length) {
                    throw new OdfPasswordDecoder.MalformedPackageException();
                }
                // The last byte of the final block gives the padding length.
                int padding = buffer[pendingCount - 1] & 0xFF;
                if (padding < 1 || padding > tailBlock.length) {
                    throw new OdfPasswordDecoder.WrongPasswordException();
                }
                // For example, a final byte of 4 leaves 12 bytes, while 16 leaves none and the
                // method reports end of stream.
                limit = pendingCount - padding;
                readPos = 0;
                pendingCount = 0;
                finished = true;
                return limit > 0;
            }
            if (n == 0) {
                continue;
            }
            int total = pendingCount + n;
            // Too few bytes to release any of them yet, so all are kept back.
            if (total <= tailBlock.length) {
                System.arraycopy(buffer, 0, tailBlock, 0, total);
                pendingCount = total;
                continue;
            }
            // Releases all but the last 16 bytes: with 16 pending and 8192 read, bytes 0 to 8191
            // become readable and 8192 to 8207 are kept back.
            limit = total - tailBlock.length;
            readPos = 0;
            System.arraycopy(buffer, limit, tailBlock, 0, tailBlock.length);
            pendingCount = tailBlock.length;
            return true;
        }
    }

    @Override
    public final void close() throws IOException {
        try {
            cipherStream.close();
        } finally {
            // Wiping happens in finally, so the plaintext is cleared even if closing the cipher
            // stream throws.
            Arrays.fill(buffer, (byte) 0);
            Arrays.fill(tailBlock, (byte) 0);
        }
    }
}

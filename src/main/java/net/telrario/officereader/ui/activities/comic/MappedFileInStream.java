/*
 * Serves 7-Zip-JBinding reads from a FileChannel using this object's own cursor: [#seek] moves the
 * cursor and [#read] reads at it with positional reads, then advances it.
 */
package net.telrario.officereader.ui.activities.comic;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;

import net.sf.sevenzipjbinding.IInStream;

import unnamed.AppLogger;

/// IInStream over a FileChannel that reads at explicit positions.
public final class MappedFileInStream implements IInStream {
    public final FileChannel channel;
    /**
     * May lie past the end after a seek; reads then return 0.
     */
    public long position = 0L;
    public MappedFileInStream(FileChannel ch) { this.channel = ch; }

    @Override
    public int read(byte[] data) {
        try {
            var c = channel;
            int len = data.length;
            if (len == 0) return 0;
            long avail = c.size() - position;
            if (avail <= 0) return 0;
            // Example: size 100, position 90, a 32-byte array gives ask 10; read returns 10 and
            // position becomes 100.
            int ask = (int) Math.min(len, avail);
            // Positional reads, so the channel's own position is not used.
            var bb = ByteBuffer.wrap(data, 0, ask);
            int total = 0;
            while (bb.hasRemaining()) {
                int n = c.read(bb, position + total);
                // Stops on end of file or a zero-byte read instead of looping, returning only what
                // was read.
                if (n < 0) break;
                if (n == 0) break;
                total += n;
            }
            position += total;
            return total;
        } catch (IOException ex) {
            AppLogger.error("MappedFileInStream read failed", ex);
            // A failed read is logged and rethrown as an unchecked error.
            throw new UncheckedIOException(ex);
        }
    }

    @Override
    public long seek(long offset, int origin) {
        try {
            switch (origin) {
                // Example: SEEK_END with offset -4 on a 100-byte file gives 96. An unknown origin
                // leaves the position as it was.
                case SEEK_SET -> position = offset;
                case SEEK_CUR -> position += offset;
                case SEEK_END -> position = channel.size() + offset;
                default -> {}
            }
            // A result below zero is rejected with IllegalArgumentException, not an IOException.
            if (position < 0) throw new IllegalArgumentException(
                    "Negative seek position: " + position);
            return position;
        } catch (IOException ex) {
            AppLogger.error("MappedFileInStream seek failed", ex);
            throw new UncheckedIOException(ex);
        }
    }

    @Override
    public void close() {
        // Errors while closing are ignored.
        try { channel.close(); } catch (IOException ignored) {}
    }
}

/* A read-only seekable channel over a byte array. */
package unnamed;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.ClosedChannelException;
import java.nio.channels.NonWritableChannelException;
import java.nio.channels.SeekableByteChannel;

public final class ByteArrayChannel implements SeekableByteChannel {
    public final byte[] data;
    /**
     * The position may lie past the end of the data. Reads there return -1 and do not fail.
     */
    public long position;
    public boolean open = true;

    public ByteArrayChannel(byte[] data) {
        this.data = data;
    }

    @Override
    public int read(ByteBuffer dst) throws IOException {
        checkOpen();
        if (position >= data.length) {
            return -1;
        }
        // Copies as many bytes as both dst and the rest of the array allow. For example, with 10
        // bytes left and 4 free in dst, it reads 4 and moves position forward by 4. The int cast
        // holds because position is below data.length here.
        int count = Math.min(dst.remaining(), data.length - (int) position);
        dst.put(data, (int) position, count);
        position += count;
        return count;
    }

    @Override
    public int write(ByteBuffer src) {
        // Writing and truncating throw NonWritableChannelException, even on a closed channel.
        throw new NonWritableChannelException();
    }

    @Override
    public long position() throws IOException {
        checkOpen();
        return position;
    }

    @Override
    public SeekableByteChannel position(long newPosition) throws IOException {
        checkOpen();
        if (newPosition < 0) {
            throw new IllegalArgumentException("position < 0: " + newPosition);
        }
        // There is no upper bound, so seeking past the size makes the next read report end of
        // stream.
        position = newPosition;
        return this;
    }

    @Override
    public long size() throws IOException {
        checkOpen();
        return data.length;
    }

    @Override
    public SeekableByteChannel truncate(long size) {
        throw new NonWritableChannelException();
    }

    @Override
    public boolean isOpen() {
        return open;
    }

    @Override
    public void close() {
        // Close may be called again. Afterwards read, position and size throw
        // ClosedChannelException.
        open = false;
    }

    private void checkOpen() throws ClosedChannelException {
        if (!open) {
            throw new ClosedChannelException();
        }
    }
}

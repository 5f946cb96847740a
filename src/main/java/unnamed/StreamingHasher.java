/*
 * Feeds bytes into a hash with two accumulators, in 16-byte blocks read as two little-endian
 * longs. update joins new input with the 23-byte carry buffer: processStripe mixes each whole
 * block, and a tail shorter than a block waits in the buffer for the next call. length counts only
 * bytes that have been mixed, not buffered ones.
 */
package unnamed;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public final class StreamingHasher {
    public final ByteBuffer buffer;
    public int length;
    public long acc1;
    public long acc2;

    public StreamingHasher() {
        ByteBuffer order = ByteBuffer.allocate(23).order(ByteOrder.LITTLE_ENDIAN);
        this.buffer = order;
        this.acc1 = 0L;
        this.acc2 = 0L;
        this.length = 0;
    }

    /**
     * Mixes every whole block held in the buffer, then compacts it so the leftover bytes move to
     * the front and the buffer can be written again.
     */
    public final void flushBuffer() {
        ByteBuffer buffer = this.buffer;
        buffer.flip();
        while (buffer.remaining() >= 16) {
            processStripe(buffer);
        }
        buffer.compact();
    }

    // Mixes one 16-byte block into the two accumulators.
    public final void processStripe(ByteBuffer byteBuffer) {
        long first = byteBuffer.getLong();
        long second = byteBuffer.getLong();
        long rotateLeft = Long.rotateLeft(this.acc1 ^ (Long.rotateLeft(first * (-8663945395140668459L), 31) * 5545529020109919103L), 27);
        long previousAcc2 = this.acc2;
        this.acc1 = (5 * (rotateLeft + previousAcc2)) + 1390208809;
        this.acc2 = (5 * (Long.rotateLeft(previousAcc2 ^ (Long.rotateLeft(second * 5545529020109919103L, 33) * (-8663945395140668459L)), 31) + this.acc1)) + 944331445;
        this.length += 16;
    }

    public final StreamingHasher update(byte[] bytes) {
        ByteBuffer input = ByteBuffer.wrap(bytes, 0, bytes.length).order(ByteOrder.LITTLE_ENDIAN);
        int remaining = input.remaining();
        ByteBuffer byteBuffer = this.buffer;
        // Between calls the buffer holds fewer than 16 bytes. Small input is appended and flushed
        // once fewer than 8 bytes of space remain, that is, once a full block is buffered.
        if (remaining <= byteBuffer.remaining()) {
            byteBuffer.put(input);
            if (byteBuffer.remaining() < 8) {
                flushBuffer();
            }
        } else {
            // Larger input first tops the buffer up to one block: with 10 bytes buffered and 20
            // arriving, 6 complete the block, and the other 14 stay buffered.
            int missing = 16 - byteBuffer.position();
            for (int i = 0; i < missing; i++) {
                byteBuffer.put(input.get());
            }
            flushBuffer();
            // Whole blocks are mixed straight from the input without passing through the buffer.
            while (input.remaining() >= 16) {
                processStripe(input);
            }
            byteBuffer.put(input);
        }
        return this;
    }
}

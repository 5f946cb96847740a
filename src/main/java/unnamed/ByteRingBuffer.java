/* Ring of bytes: read at head, written at tail; one slot stays free, so head == tail means empty. */
package unnamed;

public final class ByteRingBuffer {
    public byte[] buffer = new byte[9];
    public int head;
    public int tail;

    /** Bytes waiting between head and tail. */
    public final int size() {
        return tail >= head ? tail - head : buffer.length - head + tail;
    }
}

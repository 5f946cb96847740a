/*
 * Range-checked write sink that appends to GrowableOutput's buffer.
 */
package unnamed;

public final class ByteArraySink extends GrowableOutput {

    public static final int INITIAL_SIZE = 0;

    @Override
    public final byte[] toByteArray() {
        return copyBuffer();
    }

    @Override
    public final void write(byte[] slice, int offset, int num) {
        // The range check runs before the zero-length return, so a bad offset or length fails even
        // when num is 0.
        RangeChecks.checkOffsetLength(offset, num, slice);

        if (num == 0) {
            return;
        }
        appendBytes(offset, num, slice);
    }
}

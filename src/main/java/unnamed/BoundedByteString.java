/*
 * Presents the window [offset, offset+length) of a byte array as a ByteSequence without copying
 * the array. Reads, hashing, copying and writing all shift indexes by offset. substring returns
 * another window on the same array, or EMPTY when the range is empty. Equality compares raw byte
 * ranges directly against an ArrayByteSequence or another window, and hands any other kind of
 * sequence back to that sequence's equalsOther.
 */
package unnamed;

public final class BoundedByteString extends ByteSequence {
    public final byte[] bytes;
    public final int offset;
    public final int length;

    public BoundedByteString(byte[] bytes, int offset, int length) {
        super();
        // The window is checked against the array length before any field is set.
        checkRange(offset, offset + length, bytes.length);
        this.bytes = bytes;
        this.offset = offset;
        this.length = length;
    }

    @Override public final byte byteAt(int index) {
        // The index is relative to the window and is not checked against length here.
        return bytes[offset + index];
    }

    @Override public final int partialHash(int h, int n) {
        byte[] data = bytes;
        return HashHelper.partialHash(h, offset, data, n);
    }

    @Override public final int size() {
        return length;
    }

    @Override public final ByteSequence substring(int beginIndex, int endIndex) {
        // checkRange returns the new length. Example: a window at offset 5 with length 10, given
        // substring(2, 6), yields a window at offset 7 with length 4.
        int newLength = checkRange(beginIndex, endIndex, length);

        if (newLength == 0) {
            return EMPTY;
        }
        int beginPos = offset + beginIndex;
        return new BoundedByteString(bytes, beginPos, newLength);
    }

    @Override public final void copyTo(int count, byte[] target) {
        int srcOffset = offset;
        // Copies the first count bytes of the window to the start of target.
        System.arraycopy(bytes, srcOffset, target, 0, count);
    }

    @Override
    public final void writeTo(Picture output) {
        output.write(offset, length, bytes);
    }

    @Override public final boolean equalsOther(ByteSequence other) {

        boolean isArray = other instanceof ArrayByteSequence;
        if (isArray || other instanceof BoundedByteString) {
            // Bytes are compared only when this window is not longer than other: size() bytes from
            // each start, so the result covers this window's length. A longer window is reported
            // and returns false.
            if (this.size() <= other.size()) {
                if (size() <= other.size()) {
                    byte[] fromBytes = bytes;
                    int offset = this.offset;
                    if (isArray) {
                        int otherOffset = 0;
                        int len = size();
                        byte[] otherBytes = ((ArrayByteSequence) other).bytes;
                        return ByteSequence.rangeEquals(fromBytes, offset, otherOffset, otherBytes, len);
                    } else if (other instanceof BoundedByteString) {
                        BoundedByteString bounded = (BoundedByteString) other;
                        byte[] otherBytes = bounded.bytes;
                        return ByteSequence.rangeEquals(fromBytes, offset, bounded.offset, otherBytes, size());
                    } else {
                        ByteSequence otherPart = other.substring(0, size());
                        ByteSequence ownPart = substring(offset, size() + offset);
                        return otherPart.equals(ownPart);
                    }
                } else {
                    AppLogger.reportOutOfRange(AppUtils.concat(size(), "Ran off end of other: 0, ", ", "), other.size());
                    return false;
                }
            } else { AppLogger.reportTooLong(size()); return false; }
        } else { return other.equalsOther(this); }

    }
}

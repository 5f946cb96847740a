/*
 * Block backed by an in-memory array, serving as the base for blocks that read lazily.
 */
package net.telrario.office.fc.fs.storage;

public class RawDataBlock {

    private final byte[] _data;

    public RawDataBlock(byte[] data) {
        _data = data;
    }

    public int availableBytes() {
        return size();
    }

    public void copyTo(
            int offset,
            byte[] target,
            int start,
            int count
    ) {
        System.arraycopy(_data, offset, target, start, count);
    }

    /**
     * Returns the wrapped array itself, not a copy.
     */
    public byte[] getData() {
        return _data;
    }

    public int size() {
        return _data.length;
    }
}

/*
 * Reads byte ranges from a stream stored as scattered fixed-size blocks, using indexTable to map
 * each logical block number to a stored block in source. In compressed mode the blocks are 64
 * bytes and come from smallBlockSource; otherwise they use source.blockSize. readBytes casts both
 * Object fields, so the four-argument constructor must have set them.
 */
package unnamed;

import java.io.IOException;
import java.util.Locale;

public final class SegmentReader {
    public final Object indexTable;
    public final Object source;
    public boolean compressed;
    public long length;

    public SegmentReader() {
        this.indexTable = new ClampedRange();
        this.source = new ClampedRange();
    }

    public static boolean isMediaTek(final String name) {
        if (name == null) {
            return false;
        }
        // For example, " MT6765 " becomes mt6765, which matches mt followed by four digits; a null
        // name gives false.
        final String normalized = name.trim().toLowerCase(Locale.ROOT);
        return normalized.startsWith("mediatek") || normalized.equals("mtk") || normalized.matches("mt[0-9]{4}.*");
    }

    public final byte[] readBytes(final int count, long offset) throws IOException, DecodeException {
        final int[] indexTable = (int[]) this.indexTable;
        final SegmentSource source = (SegmentSource) this.source;
        final boolean compressed = this.compressed;
        boolean valid;
        // Written as offset <= length - count rather than offset + count <= length, so a large
        // offset cannot overflow the sum.
        if (offset >= 0L && count >= 0 && offset <= this.length - count) {
            valid = true;
        }
        else {
            valid = false;
        }
        Checks.require(valid);
        final byte[] result = new byte[count];
        int blockSize;
        if (compressed) {
            blockSize = 64;
        }
        else {
            blockSize = source.blockSize;
        }
        int done = 0;
        while (true) {
            if (done >= count) {
                break;
            }
            Checks.checkInterrupted();
            // With blockSize 512 and offset 1000, block is 1 and blockOffset is 488, so this chunk
            // takes at most 24 bytes.
            final int block = (int)(offset / blockSize);
            final int blockOffset = (int)(offset % blockSize);
            final int min = Math.min(blockSize - blockOffset, count - done);
            byte[] chunk;
            if (compressed) {
                chunk = source.smallBlockSource.read(min, indexTable[block] * 64L + blockOffset);
            }
            else {
                final int index = indexTable[block];
                boolean inRange;
                if (index >= 0 && index < source.blockCount) {
                    inRange = true;
                }
                else {
                    inRange = false;
                }
                Checks.require(inRange);
                // Uncompressed blocks are read at (index + 1) times blockSize, one whole block
                // past the indexed position.
                chunk = source.read(min, (index + 1L) * source.blockSize + blockOffset);
            }
            System.arraycopy(chunk, 0, result, done, min);
            done = done + min;
            offset += min;
        }
        return result;
    }

    public SegmentReader(final SegmentSource source, final int[] indexTable, final long length, final boolean compressed) {
        this.source = source;
        this.indexTable = indexTable;
        this.length = length;
        this.compressed = compressed;
    }
}

/* Writes the blocks of an LZ77 compressor as Snappy elements: literals with their length, copies with offset and length. */
package unnamed;

import java.io.IOException;
import java.io.OutputStream;

import org.apache.commons.compress.compressors.lz77support.LZ77Compressor;

public final class SnappyBlockWriter {
    private SnappyBlockWriter() {
    }

    /**
     * Literal lengths are stored minus one, so lengths 1 to 60 fit in the tag's upper six bits: a
     * length of 10 gives tag 9 << 2 = 36.
     */
    public static void write(OutputStream out, LZ77Compressor.Block block) throws IOException {
        if (block instanceof LZ77Compressor.LiteralBlock) {
            LZ77Compressor.LiteralBlock literal = (LZ77Compressor.LiteralBlock) block;
            int len = literal.getLength();
            int n = len - 1;
            if (n < 60) {
                out.write(n << 2);
            } else {
                // Longer literals put 60 to 63 in the tag for one to four extra length bytes:
                // length 300 gives n = 299, two bytes, tag 61 << 2 = 244, then 43 and 1.
                int bytes = n < 1 << 8 ? 1 : n < 1 << 16 ? 2 : n < 1 << 24 ? 3 : 4;
                out.write((59 + bytes) << 2);
                writeLittleEndian(out, n, bytes);
            }
            out.write(literal.getData(), literal.getOffset(), len);
        } else if (block instanceof LZ77Compressor.BackReference) {
            LZ77Compressor.BackReference copy = (LZ77Compressor.BackReference) block;
            int len = copy.getLength();
            int offset = copy.getOffset();
            // Copies of 4 to 11 bytes within 2048 back take two bytes: length 6 at offset 1000
            // gives 1 | 8 | 96 = 105, then 232.
            if (len >= 4 && len <= 11 && offset < 2048) {
                out.write(1 | ((len - 4) << 2) | ((offset >> 8) << 5));
                out.write(offset & 0xFF);
            } else if (offset < 65536) {
                // Here length minus one fills the tag's upper six bits, so this form holds lengths
                // up to 64.
                out.write(2 | ((len - 1) << 2));
                writeLittleEndian(out, offset, 2);
            } else {
                out.write(3 | ((len - 1) << 2));
                writeLittleEndian(out, offset, 4);
            }
        }
    }

    /**
     * Lowest byte first: 299 in two bytes is written as 43, then 1.
     */
    private static void writeLittleEndian(OutputStream out, int value, int bytes) throws IOException {
        for (int i = 0; i < bytes; i++) {
            out.write((value >>> (8 * i)) & 0xFF);
        }
    }
}

/*
 * Holds three static int tables built once when the class loads, and passes a table, a factor, a
 * next table, a length array and a name on to BaseCodec.
 */
package unnamed;

public final class ZipTables extends BaseCodec {

    /**
     * Thirty-two entries, each built by BitPacker.pack from eight values, for 256 values in all,
     * each between 0 and 15. The arrays are final only as references, so their contents can still
     * be changed, and because they are static, every caller sees any such change.
     */
    public static final int[] codeLengths = {BitPacker.pack(1, 1, 1, 1, 1, 1, 1, 1), BitPacker.pack(1, 1, 1, 1, 1, 1, 0, 0),
            BitPacker.pack(1, 1, 1, 1, 1, 1, 1, 1), BitPacker.pack(1, 1, 1, 0, 1, 1, 1, 1), BitPacker.pack(1, 1, 1, 1, 1, 1, 1, 1),
            BitPacker.pack(1, 1, 1, 1, 1, 1, 1, 1), BitPacker.pack(1, 1, 1, 1, 1, 1, 1, 1), BitPacker.pack(1, 1, 1, 1, 1, 1, 1, 1),
            BitPacker.pack(1, 1, 1, 1, 1, 1, 1, 1), BitPacker.pack(1, 1, 1, 1, 1, 1, 1, 1), BitPacker.pack(1, 1, 1, 1, 1, 1, 1, 1),
            BitPacker.pack(1, 1, 1, 1, 1, 1, 1, 1), BitPacker.pack(1, 1, 1, 1, 1, 1, 1, 1), BitPacker.pack(1, 1, 1, 1, 1, 1, 1, 1),
            BitPacker.pack(1, 1, 1, 1, 1, 1, 1, 1), BitPacker.pack(1, 1, 1, 1, 1, 1, 1, 1), BitPacker.pack(2, 2, 2, 2, 3, 3, 3, 3),
            BitPacker.pack(4, 4, 4, 4, 4, 4, 4, 4), BitPacker.pack(4, 4, 4, 4, 4, 4, 4, 4), BitPacker.pack(4, 4, 4, 4, 4, 4, 4, 4),
            BitPacker.pack(5, 5, 5, 5, 5, 5, 5, 5), BitPacker.pack(5, 5, 5, 5, 5, 5, 5, 5), BitPacker.pack(5, 5, 5, 5, 5, 5, 5, 5),
            BitPacker.pack(5, 5, 5, 5, 5, 5, 5, 5), BitPacker.pack(0, 0, 6, 6, 6, 6, 6, 6), BitPacker.pack(6, 6, 6, 6, 6, 6, 6, 6),
            BitPacker.pack(6, 6, 6, 6, 6, 6, 6, 6), BitPacker.pack(6, 6, 6, 6, 6, 6, 6, 6), BitPacker.pack(7, 8, 8, 8, 8, 8, 8, 8),
            BitPacker.pack(8, 8, 8, 8, 8, 9, 8, 8), BitPacker.pack(10, 11, 11, 11, 11, 11, 11, 11), BitPacker.pack(12, 13, 13, 13, 14, 15, 0, 0)};

    /**
     * Twenty-six packed entries of eight values each, 208 in all, each between 0 and 12. Entry
     * positions 26 to 31 of codeLengths therefore have no counterpart here.
     */
    public static final int[] extraBits = {BitPacker.pack(1, 0, 1, 1, 1, 1, 12, 10), BitPacker.pack(9, 11, 8, 7, 6, 5, 4, 3),
            BitPacker.pack(1, 1, 1, 1, 1, 1, 1, 1), BitPacker.pack(1, 1, 1, 1, 1, 1, 1, 1), BitPacker.pack(2, 2, 2, 2, 2, 2, 2, 2),
            BitPacker.pack(2, 2, 2, 2, 2, 2, 2, 2), BitPacker.pack(1, 1, 5, 5, 5, 5, 1, 1), BitPacker.pack(1, 1, 1, 1, 1, 1, 1, 1),
            BitPacker.pack(1, 1, 1, 5, 5, 5, 1, 1), BitPacker.pack(1, 1, 1, 1, 1, 1, 1, 1), BitPacker.pack(1, 1, 7, 7, 7, 7, 1, 1),
            BitPacker.pack(1, 1, 1, 1, 1, 1, 1, 1), BitPacker.pack(1, 1, 1, 1, 7, 7, 1, 1), BitPacker.pack(1, 1, 1, 1, 1, 1, 1, 1),
            BitPacker.pack(1, 1, 9, 9, 9, 9, 1, 1), BitPacker.pack(1, 1, 1, 1, 1, 1, 1, 1), BitPacker.pack(1, 1, 1, 1, 9, 9, 1, 1),
            BitPacker.pack(1, 1, 1, 1, 1, 1, 1, 1), BitPacker.pack(1, 1, 12, 12, 12, 12, 1, 1), BitPacker.pack(1, 1, 1, 1, 1, 1, 1, 1),
            BitPacker.pack(1, 1, 1, 1, 1, 12, 1, 1), BitPacker.pack(1, 1, 1, 1, 1, 1, 1, 1), BitPacker.pack(1, 1, 12, 12, 12, 1, 1, 1),
            BitPacker.pack(1, 1, 1, 1, 1, 1, 1, 1), BitPacker.pack(1, 1, 0, 0, 0, 0, 1, 1), BitPacker.pack(1, 1, 1, 1, 1, 1, 1, 1)};

    /**
     * Sixteen ints between 0 and 6, stored directly rather than through BitPacker.
     */
    public static final int[] baseOffsets = {0, 1, 0, 0, 0, 0, 2, 3, 3, 3, 4, 4, 5, 5, 6, 6};

    /**
     * The constructor uses none of the static tables, so everything BaseCodec receives comes from
     * these arguments.
     */
    public ZipTables(final BitPacker table, final int factor, final BitPacker nextTable, final int[] lengths, final String name) {
        super(table, factor, nextTable, lengths, name);
    }

}

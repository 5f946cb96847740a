/*
 * Static lookup tables in which each int holds eight small values packed by BitPacker.pack. A
 * constructor hands a packer, an int, a second packer, a length array and a tag to BaseCodec
 * unchanged.
 */
package unnamed;

public final class StateMachineTables extends BaseCodec {
    /**
     * 32 ints, each built from 8 values through BitPacker.pack, for 256 slots in all.
     */
    public static final int[] packedActions = new int[]{BitPacker.pack(2, 2, 2, 2, 2, 2, 2, 2), BitPacker.pack(2, 2, 2, 2, 2, 2, 0, 0), BitPacker.pack(2, 2, 2, 2, 2, 2, 2, 2), BitPacker.pack(2, 2, 2, 0, 2, 2, 2, 2), BitPacker.pack(2, 2, 2, 2, 2, 2, 2, 2), BitPacker.pack(2, 2, 2, 2, 2, 2, 2, 2), BitPacker.pack(2, 2, 2, 2, 2, 2, 2, 2), BitPacker.pack(2, 2, 2, 2, 2, 2, 2, 2), BitPacker.pack(2, 2, 2, 2, 2, 2, 2, 2), BitPacker.pack(2, 2, 2, 2, 2, 2, 2, 2), BitPacker.pack(2, 2, 2, 2, 2, 2, 2, 2), BitPacker.pack(2, 2, 2, 2, 2, 2, 2, 2), BitPacker.pack(2, 2, 2, 2, 2, 2, 2, 2), BitPacker.pack(2, 2, 2, 2, 2, 2, 2, 2), BitPacker.pack(2, 2, 2, 2, 2, 2, 2, 2), BitPacker.pack(2, 2, 2, 2, 2, 2, 2, 2), BitPacker.pack(0, 0, 0, 0, 0, 0, 0, 0), BitPacker.pack(0, 0, 0, 0, 0, 0, 6, 0), BitPacker.pack(0, 0, 0, 0, 0, 0, 0, 0), BitPacker.pack(0, 0, 0, 0, 0, 0, 0, 0), BitPacker.pack(0, 3, 4, 4, 4, 4, 4, 4), BitPacker.pack(5, 5, 1, 1, 1, 1, 1, 1), BitPacker.pack(1, 1, 1, 1, 1, 1, 1, 1), BitPacker.pack(1, 1, 1, 1, 1, 1, 1, 1), BitPacker.pack(1, 1, 3, 1, 3, 3, 3, 3), BitPacker.pack(3, 3, 3, 3, 3, 3, 3, 3), BitPacker.pack(3, 3, 3, 3, 3, 3, 3, 3), BitPacker.pack(3, 3, 3, 3, 3, 3, 3, 3), BitPacker.pack(3, 3, 3, 3, 3, 3, 3, 3), BitPacker.pack(3, 3, 3, 3, 3, 3, 3, 3), BitPacker.pack(3, 3, 3, 3, 3, 3, 3, 3), BitPacker.pack(3, 3, 3, 3, 3, 3, 3, 0)};
    /**
     * Six packed ints in the same eight-per-int layout, giving 48 slots, fewer than the 256 of
     * packedActions.
     */
    public static final int[] packedGotos = new int[]{BitPacker.pack(1, 1, 0, 3, 3, 3, 4, 1), BitPacker.pack(1, 1, 1, 1, 1, 1, 2, 2), BitPacker.pack(2, 2, 2, 2, 2, 1, 0, 1), BitPacker.pack(0, 0, 0, 1, 1, 1, 1, 1), BitPacker.pack(5, 1, 1, 1, 0, 1, 0, 0), BitPacker.pack(0, 1, 0, 0, 0, 0, 0, 0)};
    /**
     * Seven entries stored plainly, not packed.
     */
    public static final int[] ruleLengths = new int[]{0, 0, 1, 2, 2, 2, 3};

    /**
     * The constructor reads none of the static arrays; every table it forwards comes from its
     * arguments.
     */
    public StateMachineTables(BitPacker action, int goals, BitPacker gotoTbl, int[] ruleLengths, String tag) {
        super(action, goals, gotoTbl, ruleLengths, tag);
    }

}

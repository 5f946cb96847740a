/*
 * Holds three constant tables for a state-machine charset model, plus a constructor that forwards
 * its arguments unchanged to BaseCodec. stateTable and classTable pack eight small values into
 * each int through BitPacker.pack, while offsetTable is a plain int array. The constructor never
 * reads the static tables; callers supply the tables it receives.
 */
package unnamed;

/** Packed lookup tables for a charset state-machine model. */
public final class ParserTables extends BaseCodec {

    /**
     * Thirty-two packed ints of eight values each, 256 values in all; every pack call takes
     * exactly eight arguments, and the order of entries must be kept.
     */
    public static final int[] stateTable = {
        BitPacker.pack(2, 2, 2, 2, 2, 2, 2, 2), 
        BitPacker.pack(2, 2, 2, 2, 2, 2, 0, 0), 
        BitPacker.pack(2, 2, 2, 2, 2, 2, 2, 2), 
        BitPacker.pack(2, 2, 2, 0, 2, 2, 2, 2), 
        BitPacker.pack(2, 2, 2, 2, 2, 2, 2, 2), 
        BitPacker.pack(2, 2, 2, 2, 2, 2, 2, 2), 
        BitPacker.pack(2, 2, 2, 2, 2, 2, 2, 2), 
        BitPacker.pack(2, 2, 2, 2, 2, 2, 2, 2), 
        BitPacker.pack(2, 2, 2, 2, 2, 2, 2, 2), 
        BitPacker.pack(2, 2, 2, 2, 2, 2, 2, 2), 
        BitPacker.pack(2, 2, 2, 2, 2, 2, 2, 2), 
        BitPacker.pack(2, 2, 2, 2, 2, 2, 2, 2), 
        BitPacker.pack(2, 2, 2, 2, 2, 2, 2, 2), 
        BitPacker.pack(2, 2, 2, 2, 2, 2, 2, 2), 
        BitPacker.pack(2, 2, 2, 2, 2, 2, 2, 2), 
        BitPacker.pack(2, 2, 2, 2, 2, 2, 2, 2), 
        BitPacker.pack(0, 0, 0, 0, 0, 0, 0, 0), 
        BitPacker.pack(0, 0, 0, 0, 0, 0, 6, 0), 
        BitPacker.pack(0, 0, 0, 0, 0, 0, 0, 0), 
        BitPacker.pack(0, 0, 0, 0, 0, 0, 0, 0), 
        BitPacker.pack(0, 3, 4, 4, 4, 4, 4, 4), 
        BitPacker.pack(5, 5, 1, 1, 1, 1, 1, 1), 
        BitPacker.pack(1, 1, 1, 1, 1, 1, 1, 1), 
        BitPacker.pack(1, 1, 1, 1, 1, 1, 1, 1), 
        BitPacker.pack(1, 1, 3, 1, 3, 3, 3, 3), 
        BitPacker.pack(3, 3, 3, 3, 3, 3, 3, 3), 
        BitPacker.pack(3, 3, 3, 3, 3, 3, 3, 3), 
        BitPacker.pack(3, 3, 3, 3, 3, 3, 3, 3), 
        BitPacker.pack(3, 3, 3, 3, 3, 3, 3, 3), 
        BitPacker.pack(3, 3, 3, 3, 3, 3, 3, 3), 
        BitPacker.pack(3, 3, 3, 3, 3, 3, 3, 3), 
        BitPacker.pack(3, 3, 3, 3, 3, 3, 3, 0)};

    /** Size = 24 bytes */
    public static final int[] classTable = {
        BitPacker.pack(1, 1, 0, 3, 3, 3, 4, 1), 
        BitPacker.pack(1, 1, 1, 1, 1, 1, 2, 2), 
        BitPacker.pack(2, 2, 2, 2, 2, 1, 0, 1), 
        BitPacker.pack(0, 0, 0, 1, 1, 1, 1, 1), 
        BitPacker.pack(5, 1, 1, 1, 0, 1, 0, 0), 
        BitPacker.pack(0, 1, 0, 0, 0, 0, 0, 0)};

    /** Size = 28 bytes */
    public static final int[] offsetTable = {0, 0, 1, 2, 2, 2, 3};

    /**
     * Passes every argument straight to BaseCodec. stateTable and classTable arrive here as
     * BitPacker objects rather than the int arrays above, and qSize and charset are not checked.
     */
    public ParserTables(BitPacker stateTable, int qSize, BitPacker classTable, 
            int[] offsetTable, String charset) {
        super(stateTable, qSize, classTable, offsetTable, charset);
    }
}

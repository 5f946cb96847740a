/*
 * Holds three public static int tables built once at class load, and exposes a constructor that
 * passes its arguments unchanged to BaseCodec. STATE_TABLE has 32 entries and CLASS_TABLE has 3,
 * each entry combining eight small values through BitPacker.pack; ACTION_TABLE lists five plain
 * ints. The tables are shared arrays, so writing into one changes it for every reader.
 */
package unnamed;

public final class TransitionTable extends BaseCodec {

    public static final int[] STATE_TABLE;
    public static final int[] CLASS_TABLE;
    public static final int[] ACTION_TABLE;

    static {
        // Each group of eight values goes to one pack call, so 32 calls consume 256 values.
        STATE_TABLE =
                (new int[]{BitPacker.pack(1, 1, 1, 1, 1, 1, 1, 1), BitPacker.pack(1, 1, 1, 1, 1, 1, 0, 0), BitPacker.pack(1, 1, 1, 1, 1, 1, 1, 1), BitPacker.pack(1, 1, 1, 0, 1, 1, 1, 1), BitPacker.pack(1, 1, 1, 1, 1, 1, 1, 1), BitPacker.pack(1, 1, 1, 1, 1, 1, 1, 1), BitPacker.pack(1, 1, 1, 1, 1, 1, 1, 1), BitPacker.pack(1, 1, 1, 1, 1, 1, 1, 1), BitPacker.pack(2, 2, 2, 2, 2, 2, 2, 2), BitPacker.pack(2, 2, 2, 2, 2, 2, 2, 2), BitPacker.pack(2, 2, 2, 2, 2, 2, 2, 2), BitPacker.pack(2, 2, 2, 2, 2, 2, 2, 2), BitPacker.pack(2, 2, 2, 2, 2, 2, 2, 2), BitPacker.pack(2, 2, 2, 2, 2, 2, 2, 2), BitPacker.pack(2, 2, 2, 2, 2, 2, 2, 2), BitPacker.pack(2, 2, 2, 2, 2, 2, 2, 1), BitPacker.pack(4, 4, 4, 4, 4, 4, 4, 4), BitPacker.pack(4, 4, 4, 4, 4, 4, 4, 4), BitPacker.pack(4, 4, 4, 4, 4, 4, 4, 4), BitPacker.pack(4, 4, 4, 4, 4, 4, 4, 4), BitPacker.pack(4, 3, 3, 3, 3, 3, 3, 3), BitPacker.pack(3, 3, 3, 3, 3, 3, 3, 3), BitPacker.pack(3, 3, 3, 3, 3, 3, 3, 3), BitPacker.pack(3, 3, 3, 3, 3, 3, 3, 3), BitPacker.pack(3, 3, 3, 3, 3, 3, 3, 3), BitPacker.pack(3, 3, 3, 3, 3, 3, 3, 3), BitPacker.pack(3, 3, 3, 3, 3, 3, 3, 3), BitPacker.pack(3, 3, 3, 3, 3, 3, 3, 3), BitPacker.pack(3, 3, 3, 3, 3, 3, 3, 3), BitPacker.pack(3, 3, 3, 3, 3, 3, 3, 3), BitPacker.pack(3, 3, 3, 3, 3, 3, 3, 3), BitPacker.pack(3, 3, 3, 3, 3, 3, 3, 0)});


        CLASS_TABLE =
                (new int[]{BitPacker.pack(1, 0, 0, 3, 1, 1, 1, 1), BitPacker.pack(1, 1, 2, 2, 2, 2, 2, 1), BitPacker.pack(1, 0, 0, 0, 0, 0, 0, 0)});


        ACTION_TABLE = (new int[]{0, 1, 1, 2, 0});
    }

    /**
     * Forwards all five arguments to BaseCodec unchanged; the static tables are not passed here.
     */
    public TransitionTable(BitPacker number, int initState, BitPacker packer, int[] acceptStates, String end) {
        super(number, initState, packer, acceptStates, end);
    }

}

/*
 * Holds three static int tables that are built once at class load. The constructor passes its five
 * arguments straight to BaseCodec, which keeps all per-instance state; this class adds only the
 * shared tables.
 */
package unnamed;

public final class ParserTable extends BaseCodec {
    /**
     * Holds 32 elements. Each element packs eight small values into one int through
     * BitPacker.pack.
     */
    public static final int[] ACTION_TABLE;
    /**
     * Holds eight elements packed the same way, so its length differs from ACTION_TABLE's.
     */
    public static final int[] GOTO_TABLE;
    /**
     * Holds nine zeros stored as plain ints, not packed values.
     */
    public static final int[] DEFAULT_TABLE;

    public ParserTable(BitPacker packer, int i, BitPacker nextPacker, int[] table, String name) {
        super(packer, i, nextPacker, table, name);
    }

    static {
        // These calls run during class initialisation, so BitPacker must be usable before
        // ParserTable is first touched.
        ACTION_TABLE = new int[]{BitPacker.pack(2, 0, 0, 0, 0, 0, 0, 0), BitPacker.pack(0, 0, 0, 0, 0, 0, 0, 0), BitPacker.pack(0, 0, 0, 0, 0, 0, 0, 0), BitPacker.pack(0, 0, 0, 1, 0, 0, 0, 0), BitPacker.pack(0, 0, 0, 0, 0, 0, 0, 0), BitPacker.pack(0, 3, 0, 0, 0, 0, 0, 0), BitPacker.pack(0, 0, 0, 0, 0, 0, 0, 0), BitPacker.pack(0, 0, 0, 0, 0, 0, 0, 0), BitPacker.pack(0, 0, 0, 4, 0, 0, 0, 0), BitPacker.pack(0, 0, 0, 0, 0, 0, 0, 0), BitPacker.pack(0, 0, 0, 0, 0, 0, 0, 0), BitPacker.pack(0, 0, 0, 0, 0, 0, 0, 0), BitPacker.pack(0, 0, 0, 0, 0, 0, 0, 0), BitPacker.pack(0, 0, 0, 0, 0, 0, 0, 0), BitPacker.pack(0, 0, 0, 0, 0, 0, 0, 0), BitPacker.pack(0, 0, 0, 0, 0, 0, 0, 0), BitPacker.pack(2, 2, 2, 2, 2, 2, 2, 2), BitPacker.pack(2, 2, 2, 2, 2, 2, 2, 2), BitPacker.pack(2, 2, 2, 2, 2, 2, 2, 2), BitPacker.pack(2, 2, 2, 2, 2, 2, 2, 2), BitPacker.pack(2, 2, 2, 2, 2, 2, 2, 2), BitPacker.pack(2, 2, 2, 2, 2, 2, 2, 2), BitPacker.pack(2, 2, 2, 2, 2, 2, 2, 2), BitPacker.pack(2, 2, 2, 2, 2, 2, 2, 2), BitPacker.pack(2, 2, 2, 2, 2, 2, 2, 2), BitPacker.pack(2, 2, 2, 2, 2, 2, 2, 2), BitPacker.pack(2, 2, 2, 2, 2, 2, 2, 2), BitPacker.pack(2, 2, 2, 2, 2, 2, 2, 2), BitPacker.pack(2, 2, 2, 2, 2, 2, 2, 2), BitPacker.pack(2, 2, 2, 2, 2, 2, 2, 2), BitPacker.pack(2, 2, 2, 2, 2, 2, 2, 2), BitPacker.pack(2, 2, 2, 2, 2, 2, 2, 2)};
        GOTO_TABLE = new int[]{BitPacker.pack(0, 3, 1, 0, 0, 0, 0, 0), BitPacker.pack(0, 1, 1, 1, 1, 1, 1, 1), BitPacker.pack(1, 1, 2, 2, 2, 2, 2, 2), BitPacker.pack(2, 2, 2, 1, 1, 1, 4, 1), BitPacker.pack(1, 1, 1, 2, 1, 1, 1, 1), BitPacker.pack(5, 6, 1, 1, 1, 1, 1, 1), BitPacker.pack(1, 1, 1, 2, 1, 1, 1, 1), BitPacker.pack(1, 1, 1, 1, 1, 2, 1, 0)};
        DEFAULT_TABLE = new int[]{0, 0, 0, 0, 0, 0, 0, 0, 0};
    }
}

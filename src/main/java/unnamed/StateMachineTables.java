package unnamed;

public final class StateMachineTables extends BaseDescriptor {
    /**
     * 32 ints, each built from 8 values through FlagBuilder.pack, for 256 slots in all.
     */
    public static final int[] packedActions = new int[]{FlagBuilder.pack(2, 2, 2, 2, 2, 2, 2, 2), FlagBuilder.pack(2, 2, 2, 2, 2, 2, 0, 0), FlagBuilder.pack(2, 2, 2, 2, 2, 2, 2, 2), FlagBuilder.pack(2, 2, 2, 0, 2, 2, 2, 2), FlagBuilder.pack(2, 2, 2, 2, 2, 2, 2, 2), FlagBuilder.pack(2, 2, 2, 2, 2, 2, 2, 2), FlagBuilder.pack(2, 2, 2, 2, 2, 2, 2, 2), FlagBuilder.pack(2, 2, 2, 2, 2, 2, 2, 2), FlagBuilder.pack(2, 2, 2, 2, 2, 2, 2, 2), FlagBuilder.pack(2, 2, 2, 2, 2, 2, 2, 2), FlagBuilder.pack(2, 2, 2, 2, 2, 2, 2, 2), FlagBuilder.pack(2, 2, 2, 2, 2, 2, 2, 2), FlagBuilder.pack(2, 2, 2, 2, 2, 2, 2, 2), FlagBuilder.pack(2, 2, 2, 2, 2, 2, 2, 2), FlagBuilder.pack(2, 2, 2, 2, 2, 2, 2, 2), FlagBuilder.pack(2, 2, 2, 2, 2, 2, 2, 2), FlagBuilder.pack(0, 0, 0, 0, 0, 0, 0, 0), FlagBuilder.pack(0, 0, 0, 0, 0, 0, 6, 0), FlagBuilder.pack(0, 0, 0, 0, 0, 0, 0, 0), FlagBuilder.pack(0, 0, 0, 0, 0, 0, 0, 0), FlagBuilder.pack(0, 3, 4, 4, 4, 4, 4, 4), FlagBuilder.pack(5, 5, 1, 1, 1, 1, 1, 1), FlagBuilder.pack(1, 1, 1, 1, 1, 1, 1, 1), FlagBuilder.pack(1, 1, 1, 1, 1, 1, 1, 1), FlagBuilder.pack(1, 1, 3, 1, 3, 3, 3, 3), FlagBuilder.pack(3, 3, 3, 3, 3, 3, 3, 3), FlagBuilder.pack(3, 3, 3, 3, 3, 3, 3, 3), FlagBuilder.pack(3, 3, 3, 3, 3, 3, 3, 3), FlagBuilder.pack(3, 3, 3, 3, 3, 3, 3, 3), FlagBuilder.pack(3, 3, 3, 3, 3, 3, 3, 3), FlagBuilder.pack(3, 3, 3, 3, 3, 3, 3, 3), FlagBuilder.pack(3, 3, 3, 3, 3, 3, 3, 0)};
    /**
     * 6 ints of 8 packed values each, for 48 slots.
     */
    public static final int[] packedGotos = new int[]{FlagBuilder.pack(1, 1, 0, 3, 3, 3, 4, 1), FlagBuilder.pack(1, 1, 1, 1, 1, 1, 2, 2), FlagBuilder.pack(2, 2, 2, 2, 2, 1, 0, 1), FlagBuilder.pack(0, 0, 0, 1, 1, 1, 1, 1), FlagBuilder.pack(5, 1, 1, 1, 0, 1, 0, 0), FlagBuilder.pack(0, 1, 0, 0, 0, 0, 0, 0)};
    /**
     * Seven entries.
     */
    public static final int[] ruleLengths = new int[]{0, 0, 1, 2, 2, 2, 3};

    /**
     * The tables come in as arguments; the static arrays above are never read by this constructor.
     */
    public StateMachineTables(FlagBuilder action, int goals, FlagBuilder gotoTbl, int[] ruleLengths, String tag) {
        super(action, goals, gotoTbl, ruleLengths, tag);
    }

}

/*
 * Holds three constant lookup tables and a constructor that only forwards its five arguments to
 * BaseCodec. TRANSITIONS and ACTIONS are each built once, when the class is initialized, by
 * packing eight small integers per entry through BitPacker.pack. LIMITS is a plain int array.
 * Nothing in this class reads any of the tables, so their layout is fixed by the code that indexes
 * them.
 */
package unnamed;

public final class StateMachineTable extends BaseCodec {
    /**
     * Holds 32 packed rows, each built from eight values between 0 and 15. Both the order of the
     * rows and the position of each value within a row matter, so edit entries in place rather
     * than reordering or removing them.
     */
    public static final int[] TRANSITIONS = {
          BitPacker.pack(1, 1, 1, 1, 1, 1, 1, 1),
          BitPacker.pack(1, 1, 1, 1, 1, 1, 0, 0),
          BitPacker.pack(1, 1, 1, 1, 1, 1, 1, 1),
          BitPacker.pack(1, 1, 1, 0, 1, 1, 1, 1),
          BitPacker.pack(1, 1, 1, 1, 1, 1, 1, 1),
          BitPacker.pack(1, 1, 1, 1, 1, 1, 1, 1),
          BitPacker.pack(1, 1, 1, 1, 1, 1, 1, 1),
          BitPacker.pack(1, 1, 1, 1, 1, 1, 1, 1),
          BitPacker.pack(1, 1, 1, 1, 1, 1, 1, 1),
          BitPacker.pack(1, 1, 1, 1, 1, 1, 1, 1),
          BitPacker.pack(1, 1, 1, 1, 1, 1, 1, 1),
          BitPacker.pack(1, 1, 1, 1, 1, 1, 1, 1),
          BitPacker.pack(1, 1, 1, 1, 1, 1, 1, 1),
          BitPacker.pack(1, 1, 1, 1, 1, 1, 1, 1),
          BitPacker.pack(1, 1, 1, 1, 1, 1, 1, 1),
          BitPacker.pack(1, 1, 1, 1, 1, 1, 1, 1),
          BitPacker.pack(2, 2, 2, 2, 3, 3, 3, 3),
          BitPacker.pack(4, 4, 4, 4, 4, 4, 4, 4),
          BitPacker.pack(4, 4, 4, 4, 4, 4, 4, 4),
          BitPacker.pack(4, 4, 4, 4, 4, 4, 4, 4),
          BitPacker.pack(5, 5, 5, 5, 5, 5, 5, 5),
          BitPacker.pack(5, 5, 5, 5, 5, 5, 5, 5),
          BitPacker.pack(5, 5, 5, 5, 5, 5, 5, 5),
          BitPacker.pack(5, 5, 5, 5, 5, 5, 5, 5),
          BitPacker.pack(0, 0, 6, 6, 6, 6, 6, 6),
          BitPacker.pack(6, 6, 6, 6, 6, 6, 6, 6),
          BitPacker.pack(6, 6, 6, 6, 6, 6, 6, 6),
          BitPacker.pack(6, 6, 6, 6, 6, 6, 6, 6),
          BitPacker.pack(7, 8, 8, 8, 8, 8, 8, 8),
          BitPacker.pack(8, 8, 8, 8, 8, 9, 8, 8),
          BitPacker.pack(10, 11, 11, 11, 11, 11, 11, 11),
          BitPacker.pack(12, 13, 13, 13, 14, 15, 0, 0)
    };
    /**
     * Holds 26 packed rows of eight values each, with values between 0 and 12. Like TRANSITIONS,
     * every row is computed by BitPacker.pack when the class loads, and adding or removing a row
     * shifts the index of every row after it.
     */
    public static final int[] ACTIONS = {
          BitPacker.pack(1, 0, 1, 1, 1, 1, 12, 10),
          BitPacker.pack(9, 11, 8, 7, 6, 5, 4, 3),
          BitPacker.pack(1, 1, 1, 1, 1, 1, 1, 1),
          BitPacker.pack(1, 1, 1, 1, 1, 1, 1, 1),
          BitPacker.pack(2, 2, 2, 2, 2, 2, 2, 2),
          BitPacker.pack(2, 2, 2, 2, 2, 2, 2, 2),
          BitPacker.pack(1, 1, 5, 5, 5, 5, 1, 1),
          BitPacker.pack(1, 1, 1, 1, 1, 1, 1, 1),
          BitPacker.pack(1, 1, 1, 5, 5, 5, 1, 1),
          BitPacker.pack(1, 1, 1, 1, 1, 1, 1, 1),
          BitPacker.pack(1, 1, 7, 7, 7, 7, 1, 1),
          BitPacker.pack(1, 1, 1, 1, 1, 1, 1, 1),
          BitPacker.pack(1, 1, 1, 1, 7, 7, 1, 1),
          BitPacker.pack(1, 1, 1, 1, 1, 1, 1, 1),
          BitPacker.pack(1, 1, 9, 9, 9, 9, 1, 1),
          BitPacker.pack(1, 1, 1, 1, 1, 1, 1, 1),
          BitPacker.pack(1, 1, 1, 1, 9, 9, 1, 1),
          BitPacker.pack(1, 1, 1, 1, 1, 1, 1, 1),
          BitPacker.pack(1, 1, 12, 12, 12, 12, 1, 1),
          BitPacker.pack(1, 1, 1, 1, 1, 1, 1, 1),
          BitPacker.pack(1, 1, 1, 1, 1, 12, 1, 1),
          BitPacker.pack(1, 1, 1, 1, 1, 1, 1, 1),
          BitPacker.pack(1, 1, 12, 12, 12, 1, 1, 1),
          BitPacker.pack(1, 1, 1, 1, 1, 1, 1, 1),
          BitPacker.pack(1, 1, 0, 0, 0, 0, 1, 1),
          BitPacker.pack(1, 1, 1, 1, 1, 1, 1, 1)
    };
    /**
     * Holds sixteen plain ints from 0 to 6, stored directly rather than through BitPacker.pack
     * like the two tables above.
     */
    public static final int[] LIMITS = {
          0, 1, 0, 0, 0, 0, 2, 3, 3, 3, 4, 4, 5, 5, 6, 6
    };

    /**
     * Passes both packers, the int, the value array and the string to BaseCodec unchanged and in
     * the same order; the static tables play no part in construction.
     */
    public StateMachineTable(BitPacker bitPacker, int i, BitPacker secondPacker, int[] values, String str) {
        super(bitPacker, i, secondPacker, values, str);
    }
}

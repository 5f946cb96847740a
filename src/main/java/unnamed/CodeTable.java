/*
 * Holds three static packed tables beside a constructor that forwards its arguments unchanged to
 * BaseCodec, so the tables take effect only where a caller passes them in.
 */
package unnamed;

public final class CodeTable extends BaseCodec {
   /**
    * Thirty-two words, each packing eight values through BitPacker.pack, give 256 entries, all
    * between 0 and 5.
    */
   public static final int[] classTable = new int[]{BitPacker.pack(4, 4, 4, 4, 4, 4, 4, 4), BitPacker.pack(4, 4, 4, 4, 4, 4, 5, 5), BitPacker.pack(4, 4, 4, 4, 4, 4, 4, 4), BitPacker.pack(4, 4, 4, 5, 4, 4, 4, 4), BitPacker.pack(4, 4, 4, 4, 4, 4, 4, 4), BitPacker.pack(4, 4, 4, 4, 4, 4, 4, 4), BitPacker.pack(4, 4, 4, 4, 4, 4, 4, 4), BitPacker.pack(4, 4, 4, 4, 4, 4, 4, 4), BitPacker.pack(4, 4, 4, 4, 4, 4, 4, 4), BitPacker.pack(4, 4, 4, 4, 4, 4, 4, 4), BitPacker.pack(4, 4, 4, 4, 4, 4, 4, 4), BitPacker.pack(4, 4, 4, 4, 4, 4, 4, 4), BitPacker.pack(4, 4, 4, 4, 4, 4, 4, 4), BitPacker.pack(4, 4, 4, 4, 4, 4, 4, 4), BitPacker.pack(4, 4, 4, 4, 4, 4, 4, 4), BitPacker.pack(4, 4, 4, 4, 4, 4, 4, 4), BitPacker.pack(5, 5, 5, 5, 5, 5, 5, 5), BitPacker.pack(5, 5, 5, 5, 5, 5, 1, 3), BitPacker.pack(5, 5, 5, 5, 5, 5, 5, 5), BitPacker.pack(5, 5, 5, 5, 5, 5, 5, 5), BitPacker.pack(5, 2, 2, 2, 2, 2, 2, 2), BitPacker.pack(2, 2, 2, 2, 2, 2, 2, 2), BitPacker.pack(2, 2, 2, 2, 2, 2, 2, 2), BitPacker.pack(2, 2, 2, 2, 2, 2, 2, 2), BitPacker.pack(2, 2, 2, 2, 2, 2, 2, 2), BitPacker.pack(2, 2, 2, 2, 2, 2, 2, 2), BitPacker.pack(2, 2, 2, 2, 2, 2, 2, 2), BitPacker.pack(2, 2, 2, 2, 2, 2, 2, 2), BitPacker.pack(0, 0, 0, 0, 0, 0, 0, 0), BitPacker.pack(0, 0, 0, 0, 0, 0, 0, 0), BitPacker.pack(0, 0, 0, 0, 0, 0, 0, 0), BitPacker.pack(0, 0, 0, 0, 0, 0, 0, 5)};
   /**
    * Five packed words of eight values each give 40 entries, again between 0 and 5.
    */
   public static final int[] stateTable = new int[]{BitPacker.pack(3, 4, 3, 5, 0, 1, 1, 1), BitPacker.pack(1, 1, 1, 1, 2, 2, 2, 2), BitPacker.pack(2, 2, 0, 1, 0, 1, 1, 1), BitPacker.pack(1, 1, 0, 1, 1, 1, 3, 1), BitPacker.pack(3, 1, 1, 1, 0, 0, 0, 0)};
   /**
    * Six entries, indices 0 to 5, the same range the two packed tables hold.
    */
   public static final int[] charLengths = new int[]{2, 2, 2, 3, 1, 0};

   public CodeTable(BitPacker classes, int classCount, BitPacker states, int[] lengths, String name) {
      super(classes, classCount, states, lengths, name);
   }
}

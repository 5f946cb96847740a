/*
 * Supplies a fixed table of packed flag words and two shared id arrays, all built once when the
 * class loads. The constructor passes every argument unchanged to the base codec. Each word in the
 * table packs eight small values through BitPacker.pack.
 */
package unnamed;

public final class TypedSchemaType extends BaseCodec {
   public static final int[] emptyIds;
   public static final int[] typeFlags;
   public static final int[] zeroIds;

   static {
      // The table holds 32 words. The first 16 hold varied values, and each of the last 16 packs
      // eight 2s.
      typeFlags = new int[]{
         BitPacker.pack(2, 0, 0, 0, 0, 0, 0, 0),
         BitPacker.pack(0, 0, 0, 0, 0, 0, 2, 2),
         BitPacker.pack(0, 0, 0, 0, 0, 0, 0, 0),
         BitPacker.pack(0, 0, 0, 1, 0, 0, 0, 0),
         BitPacker.pack(0, 0, 0, 0, 7, 0, 0, 0),
         BitPacker.pack(3, 0, 0, 0, 0, 0, 0, 0),
         BitPacker.pack(0, 0, 0, 0, 0, 0, 0, 0),
         BitPacker.pack(0, 0, 0, 0, 0, 0, 0, 0),
         BitPacker.pack(6, 0, 4, 0, 8, 0, 0, 0),
         BitPacker.pack(0, 9, 5, 0, 0, 0, 0, 0),
         BitPacker.pack(0, 0, 0, 0, 0, 0, 0, 0),
         BitPacker.pack(0, 0, 0, 0, 0, 0, 0, 0),
         BitPacker.pack(0, 0, 0, 0, 0, 0, 0, 0),
         BitPacker.pack(0, 0, 0, 0, 0, 0, 0, 0),
         BitPacker.pack(0, 0, 0, 0, 0, 0, 0, 0),
         BitPacker.pack(0, 0, 0, 0, 0, 0, 0, 0),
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
         BitPacker.pack(2, 2, 2, 2, 2, 2, 2, 2),
         BitPacker.pack(2, 2, 2, 2, 2, 2, 2, 2),
         BitPacker.pack(2, 2, 2, 2, 2, 2, 2, 2),
         BitPacker.pack(2, 2, 2, 2, 2, 2, 2, 2)
      };
      // emptyIds has length 0, and zeroIds holds ten zeros, the default value of a Java int.
      emptyIds = new int[0];
      zeroIds = new int[10];
   }

   public TypedSchemaType(BitPacker type, int index, BitPacker baseType, int[] ids, String name) {
      super(type, index, baseType, ids, name);
   }
}

/*
 * Holds index, payload, size and timestamp slots, plus a static helper that joins a prefix and two
 * numbers into one string.
 */
package unnamed;

public final class PartJoiner {
   public int index;
   public Object payload;
   public int size;
   public long timestamp;

   public PartJoiner(ConfigSource source) {
      // Fails fast on a null source
      source.getClass();
   }

   /**
    * Arguments arrive second before first but are appended first, then second; capacity is only a
    * starting size, so (3, "a", "-", 20, 5) sizes for 1+3+2 = 6 and yields "a5-20".
    */
   public static String joinParts(byte extraLength, String prefix, String separator, int second, int first) {
      int capacity = String.valueOf(first).length() + extraLength + String.valueOf(second).length();
      StringBuilder builder = new StringBuilder(capacity);
      builder.append(prefix);
      builder.append(first);
      builder.append(separator);
      builder.append(second);
      return builder.toString();
   }

   public PartJoiner() {
   }
}

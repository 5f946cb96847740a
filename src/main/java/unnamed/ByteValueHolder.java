/*
 * Holds a single immutable byte value.
 */
package unnamed;

public final class ByteValueHolder extends ValueBase {
   public final byte value;

   public ByteValueHolder(int value) {
      // The cast keeps only the low 8 bits, so 200 becomes -56.
      this.value = (byte)value;
   }
}

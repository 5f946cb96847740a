/*
 * Update modes with fixed codes 0 to 2; getValue returns the code, which is stored narrowed to a
 * byte.
 */
package unnamed;

public enum UpdateMode implements ValueEnum {
   MODE_UNKNOWN(0),
   MODE_AUTO(1),
   MODE_MANUAL(2);

   public final byte value;

   private UpdateMode(int value) {
      this.value = (byte)value;
   }

   @Override
   public final int getValue() {
      return this.value;
   }
}

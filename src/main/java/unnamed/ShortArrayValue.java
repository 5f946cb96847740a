/*
 * Keeps a clone of the given short array and passes true to the base.
 */
package unnamed;

public final class ShortArrayValue extends ValueBase {
   public final short[] values;

   public ShortArrayValue(short[] values) {
      super(true);
      this.values = values.clone();
   }
}

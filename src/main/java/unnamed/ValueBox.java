/*
 * Holds one fixed value with two flags: active starts true, consumed false.
 */
package unnamed;

public final class ValueBox {
   public final Object value;
   public boolean consumed;
   public boolean active = true;

   public ValueBox(Object value) {
      this.value = value;
   }
}

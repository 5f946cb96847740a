/*
 * Each get call returns a new SupplierResult built from this supplier and its public fields.
 */
package unnamed;

import java.util.function.UnaryOperator;

public final class ElementSupplier extends BaseSupplier {
   public ElementSource source;
   public StyleMap styleMap;
   public ElementCache cache;
   public UnaryOperator transformer;

   @Override
   public final Object get() {
      return new SupplierResult(this);
   }
}

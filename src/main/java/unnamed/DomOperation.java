/*
 * Function applying one of three DomImpl operations to the Dom passed in, with the stored target
 * as operand. Kind 0 removes target from the node's children, kind 1 sets it as a named item, and
 * any other kind sets it with the namespace-aware call.
 */
package unnamed;

import java.util.function.Function;

import org.apache.xmlbeans.impl.store.DomImpl;

public final class DomOperation implements Function {
   public final byte kind;
   public final DomImpl.Dom target;

   public DomOperation(DomImpl.Dom target, byte kind) {
      this.kind = kind;
      this.target = target;
   }

   @Override
   public final Object apply(Object value) {
      DomImpl.Dom target = this.target;
      DomImpl.Dom node = (DomImpl.Dom) value;
      switch (kind) {
         case 0:
            return DomImpl.node_removeChild(node, target);
         case 1:
            return DomImpl.attributes_setNamedItem(node, target);
         default:
            return DomImpl.attributes_setNamedItemNS(node, target);
      }
   }
}

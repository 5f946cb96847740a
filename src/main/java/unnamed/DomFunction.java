/*
 * Adapts one of six DomImpl operations, chosen by a kind byte, into a java.util.function.Function
 * that passes along the stored SOAPFault and the input node.
 */
package unnamed;

import java.util.function.Function;

import org.apache.xmlbeans.impl.soap.SOAPFault;
import org.apache.xmlbeans.impl.store.DomImpl;

public final class DomFunction implements Function {
   public final byte kind;
   public final SOAPFault fault;

   public DomFunction(final SOAPFault fault, final byte kind) {
      this.kind = kind;
      this.fault = fault;
   }

   @Override
   public final Object apply(final Object node) {
      // Kinds 0 to 4 each pick their own operation, and any other byte falls to the last one. The
      // input must be a DomImpl.Dom or the cast throws ClassCastException.
      switch (this.kind) {
         case 0:
            return DomImpl.x0(this.fault, (DomImpl.Dom)node);
         case 1:
            return DomImpl.B(this.fault, (DomImpl.Dom)node);
         case 2:
            return DomImpl.J(this.fault, (DomImpl.Dom)node);
         case 3:
            return DomImpl.a(this.fault, (DomImpl.Dom)node);
         case 4:
            return DomImpl.Z(this.fault, (DomImpl.Dom)node);
         default:
            return DomImpl.E(this.fault, (DomImpl.Dom)node);
      }
   }
}

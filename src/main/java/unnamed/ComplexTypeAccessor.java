/*
 * Adapts an integer index into one call on a schema complex type, picked by the operation byte: 0
 * gets an attribute group, 1 inserts a new attribute group, 2 gets an attribute, and any other
 * value inserts a new attribute.
 */
package unnamed;

import java.util.function.Function;

import org.apache.xmlbeans.impl.xb.xsdschema.impl.ComplexTypeImpl;

public final class ComplexTypeAccessor implements Function {
   public final ComplexTypeImpl target;
   public final byte operation;

   public ComplexTypeAccessor(ComplexTypeImpl target, byte operation) {
      this.operation = operation;
      this.target = target;
   }

   @Override
   public final Object apply(Object input) {
      ComplexTypeImpl target = this.target;
      // Input must be a non-null Integer; a null fails on unboxing.
      int index = ((Integer)input).intValue();
      switch (operation) {
         case 0:
            return target.getAttributeGroupArray(index);
         case 1:
            return target.insertNewAttributeGroup(index);
         case 2:
            return target.getAttributeArray(index);
         default:
            return target.insertNewAttribute(index);
      }
   }
}

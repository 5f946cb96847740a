/*
 * On each get call, supplies the current count of one kind of child in an XML Schema group, with
 * the kind chosen by the id given at construction.
 */
package unnamed;

import java.util.function.Supplier;

import org.apache.xmlbeans.impl.xb.xsdschema.impl.GroupImpl;

public final class GroupSizeSupplier implements Supplier {
   public final byte id;
   public final GroupImpl group;

   public GroupSizeSupplier(GroupImpl group, byte id) {
      this.id = id;
      this.group = group;
   }

   @Override
   public final Object get() {
      // Ids 0 to 4 pick the all, choice, element, any and group counts; any other id, such as 5,
      // falls through to the sequence count.
      switch (this.id) {
         case 0:
            // The int count is autoboxed to an Integer, because get returns Object.
            return this.group.sizeOfAllArray();
         case 1:
            return this.group.sizeOfChoiceArray();
         case 2:
            return this.group.sizeOfElementArray();
         case 3:
            return this.group.sizeOfAnyArray();
         case 4:
            return this.group.sizeOfGroupArray();
         default:
            return this.group.sizeOfSequenceArray();
      }
   }
}

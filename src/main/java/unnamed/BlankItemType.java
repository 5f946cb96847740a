/*
 * Item type for blank entries: type code 4, printed as ":blank", tag passed to the superclass.
 */
package unnamed;

public final class BlankItemType extends ItemType {
   @Override
   public final int typeCode() {
      return 4;
   }

   @Override
   public final String toString() {
      return ":blank";
   }

   public BlankItemType(final byte tag) {
      super(tag);
   }
}

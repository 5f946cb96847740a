/*
 * Removes one facet entry, at the index given to accept, from an XML schema restriction. The kind,
 * fixed at construction, picks which facet list is changed, so one class serves twelve different
 * removers.
 */
package unnamed;

import java.util.function.Consumer;

import org.apache.xmlbeans.impl.xb.xsdschema.impl.RestrictionDocumentImpl;

public final class RestrictionFacetRemover implements Consumer {
   public final byte kind;
   public final RestrictionDocumentImpl.RestrictionImpl restriction;

   public RestrictionFacetRemover(RestrictionDocumentImpl.RestrictionImpl restriction, byte kind) {
      this.kind = kind;
      this.restriction = restriction;
   }

   @Override
   public final void accept(Object value) {
      byte kind = this.kind;
      RestrictionDocumentImpl.RestrictionImpl restriction = this.restriction;
      // The argument must be an Integer. A null fails with a NullPointerException when unboxed and
      // any other type fails the cast, both before anything is removed.
      int index = (Integer)value;
      switch(kind) {
         case 0:
            restriction.removePattern(index);
            return;
         case 1:
            restriction.removeTotalDigits(index);
            return;
         case 2:
            restriction.removeLength(index);
            return;
         case 3:
            restriction.removeFractionDigits(index);
            return;
         case 4:
            restriction.removeMinInclusive(index);
            return;
         case 5:
            restriction.removeMaxLength(index);
            return;
         case 6:
            restriction.removeWhiteSpace(index);
            return;
         case 7:
            restriction.removeMinExclusive(index);
            return;
         case 8:
            restriction.removeEnumeration(index);
            return;
         case 9:
            restriction.removeMaxExclusive(index);
            return;
         case 10:
            restriction.removeMinLength(index);
            return;
         // Kind 11 and every value outside 0 to 10 land here and remove a maxInclusive entry.
         default:
            restriction.removeMaxInclusive(index);
      }
   }
}

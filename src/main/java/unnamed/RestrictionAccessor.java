/*
 * Maps an Integer index to one element of a repeated child of an XML Schema restriction. It either
 * reads the element at that index or inserts a newly created one there and returns it. The kind,
 * fixed at construction, picks which child list and which of the two operations is used, so one
 * class serves many index-based callbacks.
 */
package unnamed;

import java.util.function.Function;

import org.apache.xmlbeans.impl.xb.xsdschema.impl.RestrictionTypeImpl;

public final class RestrictionAccessor implements Function {
   public final byte kind;
   public final RestrictionTypeImpl restriction;

   public RestrictionAccessor(RestrictionTypeImpl restriction, byte kind) {
      this.kind = kind;
      this.restriction = restriction;
   }

   @Override
   public final Object apply(Object value) {
      byte kind = this.kind;
      RestrictionTypeImpl restriction = this.restriction;
      // The argument must be an Integer; any other type fails the cast, and null fails on
      // unboxing.
      int index = (Integer)value;
      switch(kind) {
      case 0:
         // Reads and inserts for the same child do not sit on adjacent kinds: white-space reads
         // use 0, but inserts use 9.
         return restriction.getWhiteSpaceArray(index);
      case 1:
         return restriction.getEnumerationArray(index);
      case 2:
         return restriction.insertNewEnumeration(index);
      case 3:
         return restriction.getMinExclusiveArray(index);
      case 4:
         return restriction.insertNewMinExclusive(index);
      case 5:
         return restriction.getMaxLengthArray(index);
      case 6:
         return restriction.insertNewMaxLength(index);
      case 7:
         return restriction.getAttributeGroupArray(index);
      case 8:
         return restriction.insertNewAttributeGroup(index);
      case 9:
         return restriction.insertNewWhiteSpace(index);
      case 10:
         return restriction.getMaxInclusiveArray(index);
      case 11:
         return restriction.insertNewMaxInclusive(index);
      case 12:
         return restriction.getPatternArray(index);
      case 13:
         return restriction.insertNewPattern(index);
      case 14:
         return restriction.getLengthArray(index);
      case 15:
         return restriction.insertNewLength(index);
      case 16:
         return restriction.getMinInclusiveArray(index);
      case 17:
         return restriction.insertNewMinInclusive(index);
      case 18:
         return restriction.getFractionDigitsArray(index);
      case 19:
         return restriction.insertNewFractionDigits(index);
      case 20:
         return restriction.getMinLengthArray(index);
      case 21:
         return restriction.insertNewMinLength(index);
      case 22:
         return restriction.getAttributeArray(index);
      case 23:
         return restriction.getMaxExclusiveArray(index);
      case 24:
         return restriction.insertNewMaxExclusive(index);
      case 25:
         return restriction.getTotalDigitsArray(index);
      case 26:
         return restriction.insertNewTotalDigits(index);
      default:
         // Kind 27 and every kind outside 0 to 26, negatives included, insert a new attribute.
         return restriction.insertNewAttribute(index);
      }
   }
}

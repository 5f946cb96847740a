/*
 * Encodes a collection of ASN.1 elements as a constructed SET in one of two modes fixed by the
 * constructor. In mode 0, set by the sort-and-items constructor, elements are sized and written in
 * their left-subtype form through the DER stream. In mode 1, set by every other constructor, the
 * right-subtype form and the DL stream are used. The content length is the sum of the elements'
 * encoded sizes, cached in cachedLength, and encodedSize hands it on with withTag. asSubtypeRight
 * returns this object, and asSubtypeLeft does too in mode 0 once sortedElements is non-null.
 */
package unnamed;

public final class SequenceSizer extends AlgorithmIdentifier {

   public final byte mode;
   /**
    * A negative value means the content length is not yet known. Every constructor starts it at
    * -1.
    */
   public int cachedLength = -1;

   public SequenceSizer() {
      super();
      this.mode = 1;
   }

   public SequenceSizer(ASN1Builder builder) {
      super(builder);
      this.mode = 1;
   }

   public SequenceSizer(boolean sort, Encodable[] items) {
      super(sort, items);
      this.mode = 0;
   }

   public SequenceSizer(Encodable[] items) {
      super(false, items);
      this.mode = 1;
      this.cachedLength = -1;
   }

   public SequenceSizer(Encodable[] items, Encodable[] others) {
      super(items, others);
      this.mode = 1;
   }

   /**
    * Mode 0 uses the left-form content length, and mode 1 or any other value uses the right-form
    * length; lengthWithHeader receives that length together with withTag.
    */
   @Override
   public final int encodedSize(boolean withTag) {
      switch(this.mode) {
      case 0:
         return ContentInfoWrapper.lengthWithHeader(this.sizeOfLeft(), withTag);
      case 1:
      default:
         return ContentInfoWrapper.lengthWithHeader(this.sizeOfRight(), withTag);
      }
   }

   @Override
   public final Primitive asSubtypeLeft() {
      Primitive result = this;
      switch(this.mode) {
      case 0:
         if(this.sortedElements == null) {
            result = super.asSubtypeLeft();
         }
         break;
      case 1:
      default:
         result = super.asSubtypeLeft();
      }

      return result;
   }

   @Override
   public final Primitive asSubtypeRight() {
      return this;
   }

   /**
    * Sums each element's left-form encoded size, including its own tag, and caches it; an empty
    * array gives 0, which is cached too, because only a negative value means unknown.
    */
   public final int sizeOfLeft() {
      int length = this.cachedLength;
      if(length < 0) {
         Encodable[] items = this.elements;
         int total = 0;

         for(int index = 0; index < items.length; ++index) {
            total += items[index].getDelegate().asSubtypeLeft().encodedSize(true);
         }

         this.cachedLength = total;
         return total;
      } else {
         return length;
      }
   }

   /**
    * Same as sizeOfLeft but with right-form sizes; both read and write the same cachedLength, so a
    * length computed in one form is returned by the other.
    */
   public final int sizeOfRight() {
      int length = this.cachedLength;
      if(length < 0) {
         Encodable[] items = this.elements;
         int total = 0;

         for(int index = 0; index < items.length; ++index) {
            total += items[index].getDelegate().asSubtypeRight().encodedSize(true);
         }

         this.cachedLength = total;
         return total;
      } else {
         return length;
      }
   }

   @Override
   public final void writeElements(ContentInfoWrapper out, boolean withTag) {
      Encodable[] items = this.elements;
      int count = items.length;
      switch(this.mode) {
      case 0: {
         // 49 = constructed SET tag
         out.writeIdentifier(49, withTag);
         DerStream derOut = out.derStream();
         // With no cached length and at most 16 elements, each left form is converted once and
         // kept, so its size and its write use the same object; larger sets, or a cached length,
         // convert each element again while writing.
         if(this.cachedLength < 0 && count <= 16) {
            Primitive[] primitives = new Primitive[count];
            int total = 0;

            for(int index = 0; index < count; ++index) {
               Primitive primitive = items[index].getDelegate().asSubtypeLeft();
               primitives[index] = primitive;
               total += primitive.encodedSize(true);
            }

            this.cachedLength = total;
            // The length precedes the contents in the encoding, so all sizes are summed before
            // anything is written.
            out.writeLength(total);

            for(int index = 0; index < count; ++index) {
               primitives[index].writeElements(derOut, true);
            }
         } else {
            out.writeLength(this.sizeOfLeft());

            for(int index = 0; index < count; ++index) {
               items[index].getDelegate().asSubtypeLeft().writeElements(derOut, true);
            }
         }
         break;
      }
      case 1:
      default: {
         out.writeIdentifier(49, withTag);
         DlStream dlOut = out.dlStream();
         if(this.cachedLength < 0 && count <= 16) {
            Primitive[] primitives = new Primitive[count];
            int total = 0;

            for(int index = 0; index < count; ++index) {
               Primitive primitive = items[index].getDelegate().asSubtypeRight();
               primitives[index] = primitive;
               total += primitive.encodedSize(true);
            }

            this.cachedLength = total;
            out.writeLength(total);

            for(int index = 0; index < count; ++index) {
               // Here the converted right forms go to writeOne, while the fallback branch below
               // passes each element's delegate as it is.
               dlOut.writeOne(primitives[index]);
            }
         } else {
            out.writeLength(this.sizeOfRight());

            for(int index = 0; index < count; ++index) {
               dlOut.writeOne(items[index].getDelegate());
            }
         }
      }
      }

   }
}

/*
 * Yields an iterator chosen by kind: the Iterable's own iterator for 0, a new WrapperIterator over
 * this wrapper for 1, otherwise source itself.
 */
package unnamed;

import java.util.Iterator;

public final class IterableWrapper implements IterableSource {
   public final byte kind;
   public final Object source;

   public IterableWrapper(byte kind, Object source) {
      this.kind = kind;
      this.source = source;
   }

   @Override
   public final Iterator iterator() {
      Object source = this.source;
      byte kind = this.kind;
      switch(kind) {
      case 0:
         return ((Iterable)source).iterator();
      case 1:
         return new WrapperIterator(this);
      default:
         // Every call returns this same Iterator object, so whatever earlier calls consumed stays
         // consumed.
         return (Iterator)source;
      }
   }
}

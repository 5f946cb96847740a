/*
 * Serves as a List base whose mutating index operations always throw
 * UnsupportedOperationException. Equality, hashing and the index searches are built only on
 * iterator and listIterator, so they follow whatever elements those iterators yield. Subclasses
 * supply the size and elements through AbstractCollectionBase.
 */
package unnamed;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

public abstract class ReadOnlyList extends AbstractCollectionBase implements List {
   public ReadOnlyList() {
   }

   @Override
   public final void add(int index, Object element) {
      throw new UnsupportedOperationException("Operation is not supported for read-only collection");
   }

   @Override
   public final boolean addAll(int index, Collection elements) {
      throw new UnsupportedOperationException("Operation is not supported for read-only collection");
   }

   /**
    * Equal to any List of the same size whose elements match in order under Equality.areEqual.
    * Sizes are compared first, so the loop never reads past the end of the other list.
    */
   @Override
   public final boolean equals(Object other) {
      if (other == this) {
         return true;
      } else if (!(other instanceof List)) {
         return false;
      } else {
         Collection otherCollection = (Collection)other;
         int size = this.size();
         int otherSize = otherCollection.size();
         if (size == otherSize) {
            Iterator otherIterator = otherCollection.iterator();
            Iterator thisIterator = this.iterator();

            Object element;
            do {
               if (!thisIterator.hasNext()) {
                  return true;
               }

               element = thisIterator.next();
            } while(Equality.areEqual(element, otherIterator.next()));

            return false;
         } else {
            return false;
         }
      }
   }

   @Override
   public final int hashCode() {
      int hash = 1;

      Object element;
      Iterator iterator;
      // Follows the List.hashCode formula: start at 1, multiply by 31 and add each element's hash,
      // counting null as 0. For the integers [1, 2], (31*1+1)*31+2 = 994.
      for(iterator = this.iterator(); iterator.hasNext(); hash = hash * 31 + (element != null ? element.hashCode() : 0)) {
         element = iterator.next();
      }

      return hash;
   }

   @Override
   public int indexOf(Object target) {
      int index = 0;

      Iterator iterator;
      Object element;
      for(iterator = this.iterator(); iterator.hasNext(); ++index) {
         element = iterator.next();
         if (Equality.areEqual(element, target)) {
            return index;
         }
      }

      return -1;
   }

   @Override
   public final Iterator iterator() {
      return new ReadOnlyIterator((byte)0, this);
   }

   @Override
   public int lastIndexOf(Object target) {
      // Starts after the last element and walks back. After previous() returns a match at position
      // k, nextIndex() is k, so a match on the last of 3 elements gives 2.
      ListIterator iterator = this.listIterator(this.size());

      Object element;
      do {
         if (!iterator.hasPrevious()) {
            return -1;
         }

         element = iterator.previous();
      } while(!Equality.areEqual(element, target));

      return iterator.nextIndex();
   }

   @Override
   public final ListIterator listIterator() {
      return new ReadOnlyListIterator(this, 0);
   }

   @Override
   public final Object remove(int index) {
      throw new UnsupportedOperationException("Operation is not supported for read-only collection");
   }

   @Override
   public final Object set(int index, Object element) {
      throw new UnsupportedOperationException("Operation is not supported for read-only collection");
   }

   @Override
   public List subList(int fromIndex, int toIndex) {
      // The range is passed on to ReadOnlySubList unchanged; no bounds check happens in this
      // method.
      return new ReadOnlySubList(this, fromIndex, toIndex);
   }

   @Override
   public final ListIterator listIterator(int index) {
      return new ReadOnlyListIterator(this, index);
   }

   /**
    * The int argument is never read; this constructor behaves like the one with no arguments.
    */
   public ReadOnlyList(int ignored) {
   }
}

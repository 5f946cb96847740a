/*
 * Base for read-only indexed collections whose subclasses supply get; iteration from index 0 and
 * copying into an array both go through asList().
 */
package unnamed;

public abstract class ImmutableListBase extends ReadOnlyCollection {
   public abstract Object get(int index);

   @Override
   public IndexedIterator indexedIterator() {
      return this.asList().listIterator(0);
   }

   @Override
   public final int copyInto(Object[] array) {
      return this.asList().copyInto(array);
   }

   @Override
   public final ObjectFactory createList() {
      return new ListFactory(this);
   }

   @Override
   public Object writeReplace() {
      return super.writeReplace();
   }
}

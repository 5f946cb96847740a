/*
 * Immutable holder for a single int that is set once at construction.
 */
package unnamed;

public final class IntWrapper {
   public final int value;

   public IntWrapper(int v) {
      this.value = v;
   }
}

/*
 * Mutable holder for an int index, an int offset and a float weight.
 */
package unnamed;

public final class IndexedWeight {
   public int index;
   public float weight;
   public int offset;
}

/*
 * Mutable holder pairing a key and value with a limit, count and state.
 */
package unnamed;

public final class ItemInfo {
   public String key;
   public String value;
   public int limit;
   public int count;
   public ItemState state;
}

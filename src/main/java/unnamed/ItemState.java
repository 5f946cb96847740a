/* State attached to an item entry. */
package unnamed;

public final class ItemState {
}

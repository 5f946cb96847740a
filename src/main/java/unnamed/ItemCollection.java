package unnamed;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A collection of items
 */
public final class ItemCollection implements Serializable {
	private static final long serialVersionUID = 3878483958947357246L;

	/**
	 * items in this collection
	 */
	public ArrayList items;

	public EpubResource currentItem;

	public ItemCollection() {
		super();
		items = new ArrayList();
	}

	/**
	 * Retrieves the item at a given index.
	 * 
	 * @param index
	 *            The index of the item
	 * @return The item with the given index, or null when the index is out of range
	 */
	public EpubResource getItemAt(int index) {
		// Negative indices also return null before the list is accessed.
		if (index <  0 || index >= items.size()) {
			return null;
		}
		// Every element of items must be a CollectionEntry, or this cast throws
		// ClassCastException.
		return ((CollectionEntry) items.get(index)).resource;
	}
}

/*
 * Iterable view over an ArrayList held by reference, not copied, so changes to that list show
 * through iteration, equality, hash and string form.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Iterable wrapper around a list; equals(), hashCode() and toString() are those of the wrapped list.
 */
public final class ListWrapper<T> implements Iterable<T> {
	public final ArrayList<T> items;

	public ListWrapper(ArrayList<T> items) {
		this.items = items;
	}

	@Override
	public final boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		// Only another ListWrapper can be equal; a plain list holding the same items is not.
		if (o == null || ListWrapper.class != o.getClass()) {
			return false;
		}

		ListWrapper<?> other = (ListWrapper<?>) o;

		return this.items.equals(other.items);
	}

	@Override
	public final int hashCode() {
		return this.items.hashCode();
	}

	@Override
	public final Iterator<T> iterator() {
		return this.items.iterator();
	}

	@Override
	public final String toString() {
		return this.items.toString();
	}
}

/*
 * Wraps a SortedSet, sending ordering queries to it. Each range view it returns wraps the
 * delegate's own range view with the same root map and key. The ancestor passed to a new view is
 * this wrapper when it has no parent, otherwise its parent, so nested views keep pointing at the
 * top wrapper. Every method except comparator calls refreshDelegate before reading the delegate.
 */
package unnamed;

import java.util.Comparator;
import java.util.SortedSet;

/**
 * A {@link SortedSet} view over a delegate set; views created from it share its ancestor.
 */
public class SortedSubsetView extends WrappedCollection implements SortedSet {
	public final OwnerMap root;
	public SortedSubsetView(OwnerMap entry, Object key, SortedSet delegate, WrappedCollection ancestor) {
		super(entry, key, delegate, ancestor);
		this.root = entry;
	}

	public SortedSet getSortedSet() {
		return (SortedSet) delegate;
	}

	@Override
	public final Comparator comparator() {
		// Unlike the other methods, this one does not call refreshDelegate first.
		return getSortedSet().comparator();
	}

	@Override
	public final Object first() {
		refreshDelegate();
		return getSortedSet().first();
	}

	@Override
	public final SortedSet headSet(Object toElement) {
		refreshDelegate();

		return new SortedSubsetView(
				root, key, getSortedSet().headSet(toElement), (this.parent == null) ? this : this.parent);
	}

	@Override
	public final Object last() {
		refreshDelegate();
		return getSortedSet().last();
	}

	@Override
	public final SortedSet subSet(Object fromElement, Object toElement) {
		refreshDelegate();

		return new SortedSubsetView(
				root,
				key,
				getSortedSet().subSet(fromElement, toElement),
				(this.parent == null) ? this : this.parent);
	}

	@Override
	public final SortedSet tailSet(Object fromElement) {
		refreshDelegate();

		return new SortedSubsetView(
				root, key, getSortedSet().tailSet(fromElement), (this.parent == null) ? this : this.parent);
	}
}

/*
 * Drains first and then second, wrapping each Integer from first as a StringKey of its decimal
 * text and each String from second as a StringKey.
 */
package unnamed;

import java.util.Iterator;

public final class ChainedStringIterator implements Iterator {
	public final Iterator first;
	public final Iterator second;

	public ChainedStringIterator(KeySource supplier, Iterator first, Iterator second) {
		this.first = first;
		this.second = second;
	}

	@Override
	public final boolean hasNext() {
		if (!this.first.hasNext()) {
			return this.second.hasNext();
		}
		return true;
	}

	@Override
	final public Object next() {
		if (this.first.hasNext()) {
			return new StringKey(((Integer) this.first.next()).toString());
		} else if (this.second.hasNext()) {
			return new StringKey((String) this.second.next());
		} else {
			// Reached only when both iterators are exhausted; null is returned if this call
			// returns.
			AppLogger.noSuchElement();
			return null;
		}
	}
}

/*
 * One iterator class with two modes chosen by the constructor. Kind 0 walks a wrapped Iterable and
 * yields only non-null, non-empty strings. Kind 1 produces a generated sequence: it calls a seed
 * function once, then a next function on the previous value, until one of them returns null. state
 * holds the lookahead: -2 means the seed is not yet called, -1 means not yet looked, 1 means
 * nextValue is ready, and 0 means exhausted. hasNext and next both fill the lookahead on demand,
 * so the two calls can alternate freely.
 */
package unnamed;

import java.util.Iterator;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

public final class LazySequenceIterator implements Iterator, MapEntryMarker {
	public final byte kind;
	public final Object source;
	public int state;
	public Object nextValue;

	public LazySequenceIterator(SequenceWrapper owner) {
		this.kind = 0;
		// Unwraps two levels of SequenceWrapper to reach the underlying Iterable. If the inner
		// source is not one, a ClassCastException is thrown at construction.
		this.source = ((Iterable)((SequenceWrapper)owner.source).source).iterator();
		this.state = -1;
	}

	public LazySequenceIterator(GeneratedSequence collection) {
		this.kind = 1;
		this.source = collection;
		this.state = -2;
	}

	@Override
	public final Object next() {
		Object value = null;
		switch(this.kind) {
			case 0:
				if(this.state == -1) {
					this.findNextNonEmpty();
				}

				if(this.state != 0) {
					value = this.nextValue;
					// Clearing drops the reference to the returned string, which kind 0 never
					// reads again.
					this.nextValue = null;
					this.state = -1;
				} else {
					// When nothing is left, AppLogger.noSuchElement is called; if it returns
					// normally, next returns null.
					AppLogger.noSuchElement();
				}
				return value;
			default:
				if(this.state < 0) {
					this.computeNext();
				}

				if(this.state != 0) {
					value = this.nextValue;
					// nextValue is kept here because computeNext passes it to the next function to
					// derive the following element.
					this.state = -1;
				} else {
					AppLogger.noSuchElement();
				}
				return value;
		}
	}

	/**
	 * Пропускает пустые строки и null, запоминая следующую непустую строку.
	 */
	public final void findNextNonEmpty() {
		Iterator iterator = (Iterator)this.source;
		while(iterator.hasNext()) {
			Object item = iterator.next();
			String text = (String)item;
			// For a source of "", null, "a", the first two are skipped and "a" is stored with
			// state 1. A non-String item throws ClassCastException.
			if(text != null && text.length() != 0) {
				this.nextValue = item;
				this.state = 1;
				return;
			}
		}

		this.state = 0;
	}

	/**
	 * Вычисляет первый элемент или следующий по предыдущему.
	 */
	public final void computeNext() {
		GeneratedSequence sequence = (GeneratedSequence)this.source;
		// State -2 appears only before the first element, so seedFunction runs once and each later
		// step passes the previous element. For example, seed 1 and a next function returning x+1
		// while x<3, else null, yield 1, 2, 3.
		Object object = this.state == -2 ? sequence.seedFunction.invoke() : sequence.nextFunction.invoke(this.nextValue);
		this.nextValue = object;
		// A null from either function sets state 0. Since 0 is not negative, neither function is
		// called again.
		this.state = object != null ? 1 : 0;
	}

	@Override
    public final boolean hasNext() {
		switch(this.kind) {
			case 0:
				if(this.state == -1) {
					this.findNextNonEmpty();
				}

				return this.state == 1;
			default:
				if(this.state < 0) {
					this.computeNext();
				}

				return this.state == 1;
		}
	}

	@Override
    public final void remove() {
		switch(this.kind) {
			case 0:
				throw new UnsupportedOperationException("Operation is not supported for read-only collection");
			default:
				throw new UnsupportedOperationException("Operation is not supported for read-only collection");
		}
	}
}

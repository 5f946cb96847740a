/*
 * Single-element list that picks one entry from a pair-laid-out array: size is 1, and get(0) reads
 * slot 0 or slot 1 depending on useOddSlots.
 */
package unnamed;

import java.util.Objects;

public final class PairedElementList extends IndexedList {
	public final transient Object[] elements;
	public final transient boolean useOddSlots;
	public final transient boolean present;

	public PairedElementList(int oddSlots, Object[] elements) {
		super((byte)4);
		this.elements = elements;
		this.useOddSlots = oddSlots != 0;
		this.present = true;
	}

	@Override
	public final Object get(int index) {
		IndexChecks.checkIndex(index, this.present?1:0);
		// Slot is twice the index plus one for odd slots; for index 0, that gives slot 0 when
		// useOddSlots is false and slot 1 when it is true.
		int slot = (index << 1) + (this.useOddSlots?1:0);
		Object element = this.elements[slot];
		// A null in that slot throws NullPointerException instead of being returned.
		Objects.requireNonNull(element);
		return element;
	}

	@Override
	public final int size() {
		return this.present?1:0;
	}
}

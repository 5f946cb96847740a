/*
 * Maps non-negative int keys to non-null values in an open-addressing table with linear probing,
 * where -1 marks an empty slot. There is no removal, so probe chains never break. Writers
 * synchronize on the store and publish a rebuilt table through the volatile table field, while get
 * reads without locking from whichever table it last saw. The values view iterates a snapshot of
 * the table's arrays. releaseStorage swaps in a shared one-slot sentinel table that the next put
 * replaces with a fresh table.
 */
package net.telrario.office.util;

import java.util.AbstractCollection;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;

import unnamed.ErrorLog;

public final class IntObjectStore<V> {
	private static final int EMPTY_KEY = -1;
	private static final float LOAD_FACTOR = 0.65F;
	/**
	 * Shared sentinel holding a single empty slot, so lookups on a released store end at once;
	 * clear must never fill it, and put grows away from it.
	 */
	private static final Table RELEASED = new Table(new int[]{EMPTY_KEY}, new Object[1]);
	private static final int MIN_CAPACITY = 4;

	@SuppressWarnings("unchecked")
	private static <V> V cast(Object value) {
		return (V) value;
	}

	/**
	 * Probes from the mixed slot until the key or an empty slot is found; the load factor keeps
	 * empty slots in every table, so the loop ends.
	 */
	private static int findIndex(int[] keys, int key) {
		int mask = keys.length - 1;
		int index = mix(key) & mask;
		for (;;) {
			int current = keys[index];
			if (current == key) {
				return index;
			}
			if (current == EMPTY_KEY) {
				return -1;
			}
			index = (index + 1) & mask;
		}
	}

	/**
	 * Spreads the key's bits so nearby keys land in scattered slots before the result is masked to
	 * the table size.
	 */
	private static int mix(int key) {
		int value = key;
		value ^= value >>> 16;
		value *= 0x7FEB352D;
		value ^= value >>> 15;
		value *= 0x846CA68B;
		value ^= value >>> 16;
		return value;
	}

	/**
	 * The volatile read orders the iterator after the last completed write that bumped the
	 * version.
	 */
	private static void readVersion(IntObjectStore<?> store) {
		int ignored = store.version;
	}

	private static int tableSizeFor(int minimumSize) {
		// Gives the smallest power of two not below minimumSize, with a floor of 8 and a cap of
		// 1<<30: 4 and 8 both give 8, and 9 gives 16.
		int size = Integer.highestOneBit(Math.max(MIN_CAPACITY, minimumSize - 1));
		return size >= (1 << 29) ? 1 << 30 : size << 1;
	}

	private final class ValuesView extends AbstractCollection<V> {
		@Override
		public void clear() {
			IntObjectStore.this.clear();
		}

		@Override
		public Iterator<V> iterator() {
			readVersion(IntObjectStore.this);
			Table currentTable = table;
			final int[] iteratorKeys = currentTable.keys;
			final Object[] iteratorValues = currentTable.values;
			return new Iterator<V>() {
				private int index;
				private V next = advance();

				private V advance() {
					// put rejects null values, so a null return means the snapshot is exhausted,
					// and hasNext can test next against null.
					while (index < iteratorKeys.length) {
						int candidate = index++;
						if (iteratorKeys[candidate] != EMPTY_KEY) {
							return cast(iteratorValues[candidate]);
						}
					}
					return null;
				}

				@Override
				public boolean hasNext() {
					return next != null;
				}

				@Override
				public V next() {
					V current = next;
					// Past the end, an error is recorded and null is returned instead of an
					// exception being thrown.
					if (current == null) {
						ErrorLog.record();
						return null;
					}
					next = advance();
					return current;
				}
			};
		}

		@Override
		public int size() {
			return IntObjectStore.this.size();
		}
	}

	private static final class Table {
		final int[] keys;
		final Object[] values;

		private Table(int[] keys, Object[] values) {
			this.keys = keys;
			this.values = values;
		}
	}

	private final Collection<V> valuesView = new ValuesView();

	private volatile Table table;

	private int size;

	private int resizeThreshold;

	private volatile int version;

	public IntObjectStore() {
		this(MIN_CAPACITY);
	}

	public IntObjectStore(int expectedSize) {
		// expectedSize is clamped to 4..64 first, so the default store gets 8 slots and a resize
		// threshold of 5.
		int capacity = tableSizeFor(Math.max(MIN_CAPACITY,
				Math.min(expectedSize, MIN_CAPACITY * 16)));
		int[] keys = new int[capacity];
		Arrays.fill(keys, EMPTY_KEY);
		table = new Table(keys, new Object[capacity]);
		resizeThreshold = Math.max(1, (int) (capacity * LOAD_FACTOR));
	}

	public synchronized void clear() {
		Table current = table;
		// The sentinel is shared by every released store, so it is left untouched.
		if (current == RELEASED) {
			return;
		}
		Arrays.fill(current.keys, EMPTY_KEY);
		Arrays.fill(current.values, null);
		size = 0;
		version++;
	}

	public V get(int key) {
		// Negative keys can never be stored, which also keeps -1 from matching an empty slot.
		if (key < 0) {
			return null;
		}
		Table current = table;
		int[] keys = current.keys;
		Object[] values = current.values;
		int index = findIndex(keys, key);
		return index < 0 ? null : cast(values[index]);
	}

	public boolean isEmpty() {
		return size() == 0;
	}

	public V put(int key, V value) {
		if (key < 0) {
			throw new IllegalArgumentException("key must be non-negative: " + key);
		}
		if (value == null) {
			throw new NullPointerException("value");
		}
		synchronized (this) {
			Table current = table;
			int existing = findIndex(current.keys, key);
			if (existing >= 0) {
				V previous = cast(current.values[existing]);
				current.values[existing] = value;
				version++;
				return previous;
			}
			// Grows before inserting: with 8 slots and 5 entries, the sixth put doubles the table
			// to 16 slots with threshold 10. On a released store the threshold is 0, so the first
			// put builds an 8-slot table.
			if (size + 1 > resizeThreshold) {
				resize(current.keys.length << 1);
				current = table;
			}
			int[] keys = current.keys;
			Object[] values = current.values;
			int mask = keys.length - 1;
			int index = mix(key) & mask;
			while (keys[index] != EMPTY_KEY) {
				index = (index + 1) & mask;
			}
			values[index] = value;
			keys[index] = key;
			size++;
			version++;
			return null;
		}
	}

	private void resize(int minimumCapacity) {
		int capacity = tableSizeFor(minimumCapacity);
		Table current = table;
		int[] oldKeys = current.keys;
		Object[] oldValues = current.values;
		int[] newKeys = new int[capacity];
		Arrays.fill(newKeys, EMPTY_KEY);
		Object[] newValues = new Object[capacity];
		int mask = capacity - 1;
		// Reinserts every live key into the new arrays, since slot positions depend on the mask.
		for (int oldIndex = 0; oldIndex < oldKeys.length; oldIndex++) {
			int key = oldKeys[oldIndex];
			if (key != EMPTY_KEY) {
				int index = mix(key) & mask;
				while (newKeys[index] != EMPTY_KEY) {
					index = (index + 1) & mask;
				}
				newKeys[index] = key;
				newValues[index] = oldValues[oldIndex];
			}
		}
		// The table is replaced only after the new arrays are filled, so an unlocked get sees
		// either the old table or the complete new one.
		table = new Table(newKeys, newValues);
		resizeThreshold = Math.max(1, (int) (capacity * LOAD_FACTOR));
	}

	public synchronized void releaseStorage() {
		// Drops both arrays for collection; size and threshold are reset so the next put rebuilds
		// storage.
		table = RELEASED;
		resizeThreshold = 0;
		size = 0;
		version++;
	}

	public int size() {
		return size;
	}

	public Collection<V> values() {
		return valuesView;
	}
}

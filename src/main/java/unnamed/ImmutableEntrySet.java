/*
 * Entry-set view over an oc8 map. Its size is 1 while present is true, which the constructor
 * always sets.
 */
package unnamed;

import java.util.Iterator;
import java.util.Map;

public final class ImmutableEntrySet extends w98 {
	public final transient oc8 map;
	public final transient Object[] entries;
	public final transient boolean present;

	public ImmutableEntrySet(oc8 map, Object[] entries) {
		super((byte) 4);
		this.map = map;
		this.entries = entries;
		this.present = true;
	}

	@Override
	public final boolean contains(Object object) {
		if (object instanceof Map.Entry) {
			Map.Entry entry = (Map.Entry) object;
			Object key = entry.getKey();
			Object value = entry.getValue();
			// An entry matches only if its value is non-null and equals the map's value for that
			// key, so null-valued entries never match.
			return value != null && value.equals(this.map.get(key));
		}

		return false;
	}

	@Override
	public final Iterator iterator() {
		// The rb8 list is built on first use and cached in g, so iterator() and z() share one
		// instance.
		j7a list = this.g;
		if (list == null) {
			list = new rb8(this);
			this.g = list;
		}

		return list.listIterator(0);
	}

	@Override
	public final int size() {
		return this.present ? 1 : 0;
	}

	@Override
	public final int z(Object[] target) {
		j7a list = this.g;
		if (list == null) {
			list = new rb8(this);
			this.g = list;
		}

		return list.z(target);
	}
}

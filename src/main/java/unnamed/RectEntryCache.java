/*
 * Finds a cached page tile by page index and bounds, returning the first tile in that key's list
 * whose scale matches the requested one, or null for null bounds or no match.
 */
package unnamed;

import android.graphics.RectF;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public final class RectEntryCache {
	public final HashMap entries;
	
	public RectEntryCache(byte contextId) {
		// Every contextId, 1 to 4 or any other, gets the same empty HashMap.
		switch (contextId) {
			case 1:
				this.entries = new HashMap();
				break;

			case 2:
				this.entries = new HashMap();
				break;

			case 3:
				this.entries = new HashMap();
				break;

			case 4:
				this.entries = new HashMap();
				break;

			default:
				this.entries = new HashMap();
		}
	}

	public final PageTile findEntry(int pageIndex, RectF bounds, float scale) {
		if (bounds != null) {
			RectKey key = new RectKey(pageIndex, bounds);
			List tiles = (List) this.entries.get(key);
			if (tiles != null) {
				Iterator iterator = tiles.iterator();

				while (iterator.hasNext()) {
					PageTile tile = (PageTile) iterator.next();
					// Two NaN scales match; otherwise the scales must differ by less than 0.001,
					// so 1.0005 matches 1.0 but 1.002 does not. A single NaN never matches,
					// because any comparison with NaN is false.
					if (Float.isNaN(tile.scale) && Float.isNaN(scale) || Math.abs(tile.scale - scale) < 0.001f) {
						return tile;
					}
				}
			}
		}

		return null;
	}
}

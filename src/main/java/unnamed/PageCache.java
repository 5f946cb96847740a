// A least-recently-used cache of rendered pages, bounded in bytes (kind 2: page HTML, two bytes a char).
package unnamed;

import android.util.LruCache;

public final class PageCache extends LruCache<Integer, String> {
    public final byte kind;

    public PageCache(int maxBytes, byte kind) {
        super(maxBytes);
        this.kind = kind;
    }

    @Override
    protected int sizeOf(Integer key, String value) {
        return Math.max(1, value.length() * 2);
    }
}

/* Bitmaps by key, least recently used dropped first once their byte size passes the limit. */
package unnamed;

import android.graphics.Bitmap;
import android.util.LruCache;

public final class BitmapLruCache extends LruCache {
    public final byte kind;

    public BitmapLruCache(int maxBytes, byte kind) {
        super(maxBytes);
        this.kind = kind;
    }

    @Override
    protected int sizeOf(Object key, Object value) {
        return ((Bitmap) value).getAllocationByteCount();
    }
}

/* A lookup cache of the sectioned parcel readers: AndroidX's ArrayMap with an initial capacity. */
package unnamed;

import androidx.collection.ArrayMap;

public final class LookupCache extends ArrayMap {
    public LookupCache(int capacity) {
        super(capacity);
    }
}

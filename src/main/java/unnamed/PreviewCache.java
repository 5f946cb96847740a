/*
 * LRU cache of image previews keyed by string, where capacity counts each preview's size() rather
 * than the number of entries.
 */
package unnamed;

import android.util.LruCache;

import net.telrario.officereader.ui.edit.OfficeEditorImagePreview;

public final class PreviewCache extends LruCache<String, OfficeEditorImagePreview.Preview> {
    /**
     * LruCache calls this on insert and on removal, so a cached preview's size() must not change
     * while it is cached.
     */
    @Override
    public final int sizeOf(String key, OfficeEditorImagePreview.Preview value) {
        return value.size();
    }
    public PreviewCache(int dividedCompatCacheSize) {
        super(dividedCompatCacheSize);
    }
}

package net.telrario.office.common.picture;

import android.graphics.Bitmap;
import android.util.LruCache;

import java.io.File;

/** Decoded pictures of open documents, kept in a memory cache that the app trims under pressure. */
public final class PictureManager {
    private static final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(32 * 1024 * 1024) {
        @Override
        protected int sizeOf(String key, Bitmap value) {
            return value.getByteCount();
        }
    };

    private PictureManager() {
    }

    public static Bitmap get(String path) {
        return cache.get(path);
    }

    public static void put(String path, Bitmap bitmap) {
        if (path != null && bitmap != null) cache.put(path, bitmap);
    }

    public static void clearActiveBitmapCaches() {
        cache.evictAll();
    }

    /** Halves the cache for a moderate trim level and empties it from TRIM_MEMORY_MODERATE (60) up. */
    public static void trimActiveBitmapCaches(int level) {
        if (level >= 60) cache.evictAll();
        else cache.trimToSize(cache.size() / 2);
    }

    /** Deletes a converted picture file and forgets its cached bitmap. */
    public static boolean deletePictureFile(File file) {
        cache.remove(file.getAbsolutePath());
        return file.delete();
    }
}

/* Shared helpers: an unreachable branch, and decoding a small thumbnail from an image file. */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public abstract class CommonUtils {
    public static final int THUMBNAIL_MAX_SIZE = 512;

    /** Marks a branch that the code never takes; reaching it is a bug. */
    public static void unreachable() {
        throw new IllegalStateException("Unreachable");
    }

    /** The image at path, scaled down by a power of two to at most 512 pixels a side; null if it cannot be decoded. */
    public static Bitmap decodeThumbnail(String path) {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, bounds);
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) return null;
        int sample = 1;
        while (Math.max(bounds.outWidth, bounds.outHeight) / sample > THUMBNAIL_MAX_SIZE) {
            sample <<= 1;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, options);
    }
}

package unnamed;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/** Decodes images at about the size they are shown at, and scales thumbnails. */
public final class BitmapDecoder {
    private BitmapDecoder() {
    }

    /** Decodes the file, halving its size while its longer side stays at least maxSize. */
    public static Bitmap decodeFile(String path, int maxSize, Bitmap.Config config) {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, bounds);
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = sampleSize(bounds.outWidth, bounds.outHeight, maxSize);
        options.inPreferredConfig = config;
        return BitmapFactory.decodeFile(path, options);
    }

    public static Bitmap decodeSampled(String path, int maxSize, Bitmap.Config config) {
        return decodeFile(path, maxSize, config);
    }

    /** Decodes the first length bytes of data the same way. */
    public static Bitmap decodeByteArray(int length, int maxSize, byte[] data) {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(data, 0, length, bounds);
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = sampleSize(bounds.outWidth, bounds.outHeight, maxSize);
        return BitmapFactory.decodeByteArray(data, 0, length, options);
    }

    public static Bitmap decode(int length, int maxSize, byte[] data) {
        return decodeByteArray(length, maxSize, data);
    }

    /** The bitmap shrunk so that its longer side is at most maxSize (never enlarged). */
    public static Bitmap scaleToSize(Bitmap bitmap, int maxSize) {
        int longer = Math.max(bitmap.getWidth(), bitmap.getHeight());
        if (longer <= maxSize || maxSize <= 0) {
            return bitmap;
        }
        float scale = maxSize / (float) longer;
        return Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
    }

    /** The bitmap scaled to the given width, keeping its proportions. */
    public static Bitmap scaleToWidth(Bitmap bitmap, int width) {
        if (bitmap.getWidth() == width || width <= 0) {
            return bitmap;
        }
        int height = Math.max(1, Math.round(bitmap.getHeight() * (width / (float) bitmap.getWidth())));
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }

    private static int sampleSize(int width, int height, int maxSize) {
        int sample = 1;
        if (width <= 0 || height <= 0 || maxSize <= 0) {
            return sample;
        }
        while (Math.max(width, height) / (sample * 2) >= maxSize) {
            sample *= 2;
        }
        return sample;
    }
}

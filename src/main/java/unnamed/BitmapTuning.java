package unnamed;

// Bitmap cache size chosen at startup from the heap size.
public final class BitmapTuning {
    public static int bitmapCacheSize = 256;
}

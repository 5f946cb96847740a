/*
 * Holds static yes-or-no decisions used while drawing pictures. They cover whether a cached bitmap
 * may be shown, whether a downsampled bitmap is large enough, and whether vector conversion runs
 * synchronously.
 */
package net.telrario.office.common.picture;

final class PictureDrawPolicy {
    private PictureDrawPolicy() {
    }

    public static boolean canUseCachedBitmapDuringDraw(boolean rendering, boolean decoding) {
        return decoding || !rendering;
    }

    public static boolean isSampledSizeSufficient(
            int sampledWidth,
            int sampledHeight,
            int requestedWidth,
            int requestedHeight,
            int inSampleSize,
            int fallbackWidth,
            int fallbackHeight) {
        int sampleSize = Math.max(1, inSampleSize);
        // The target is the requested size divided by the sample size, or the fallback size when
        // none was requested. For example, a request of 1000x600 with sample size 4 needs at least
        // 250x150, so a 250x149 bitmap fails.
        int targetWidth = requestedWidth > 0 ? Math.max(1, requestedWidth / sampleSize) : Math.max(1, fallbackWidth);
        int targetHeight = requestedHeight > 0 ? Math.max(1, requestedHeight / sampleSize) : Math.max(1, fallbackHeight);
        return sampledWidth >= targetWidth && sampledHeight >= targetHeight;
    }

    public static boolean shouldConvertVectorSynchronously(boolean decoding) {
        return shouldConvertVectorSynchronously(decoding, false);
    }

    public static boolean shouldConvertVectorSynchronously(boolean decoding, boolean hasImmediateCallback) {
        return decoding || hasImmediateCallback;
    }
}

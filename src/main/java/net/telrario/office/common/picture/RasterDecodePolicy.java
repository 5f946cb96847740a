package net.telrario.office.common.picture;

public final class RasterDecodePolicy {
    public static final long MAX_PIXELS = 2_000_000L;
    public static final int MAX_DIMENSION = 4096;

    private RasterDecodePolicy() {
    }

    /**
     * Returns the smallest power-of-two sample size, not below the manual one, that cannot be
     * doubled without dropping under the requested size and keeps the decoded bitmap within limits.
     */
    public static int sampleSize(int width, int height, int reqWidth, int reqHeight, int manualInSampleSize) {
        // Non-positive source sizes return 1 and ignore the manual sample size.
        if (width <= 0 || height <= 0) return 1;
        int sample = 1;
        // The bound stops the shift from overflowing; if nothing qualifies, 1 << 30 is returned.
        while (sample < (1 << 30)) {
            int next = sample << 1;
            boolean enoughWidth = width / next >= Math.max(1, reqWidth);
            boolean enoughHeight = height / next >= Math.max(1, reqHeight);
            long decodedWidth = (width + sample - 1L) / sample;
            long decodedHeight = (height + sample - 1L) / sample;
            // Example: 8000x6000, request 1000x1000, manual 1. Sample 4 decodes 2000x1500,
            // 3,000,000 pixels, over the limit. Sample 8 decodes 1000x750 and 16 would drop under
            // 1000, so 8 is returned.
            boolean withinBitmapLimit = decodedWidth * decodedHeight <= MAX_PIXELS
                    && decodedWidth <= MAX_DIMENSION
                    && decodedHeight <= MAX_DIMENSION;
            if (sample >= manualInSampleSize && !(enoughWidth && enoughHeight) && withinBitmapLimit) {
                return sample;
            }
            sample = next;
        }
        return sample;
    }
}

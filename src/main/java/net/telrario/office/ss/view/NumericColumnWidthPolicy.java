package net.telrario.office.ss.view;

final class NumericColumnWidthPolicy {

    /**
     * Upper bound for the model width returned by auto-fit.
     */
    static final int MAX_AUTO_FIT_COLUMN_WIDTH = 360;

    /**
     * Minimum width increase before a column is grown.
     */
    private static final int MIN_WIDTH_GROWTH = 2;

    private NumericColumnWidthPolicy() {
    }

    /**
     * Computes the model width needed for a column as
     * {@code (contentDevicePx + horizontalPaddingPx + widthCorrectionPx) / approximatePixelWidth},
     * rounded up and capped at {@link #MAX_AUTO_FIT_COLUMN_WIDTH}.
     *
     * @param contentDevicePx widest cell content measured by the caller
     * @param horizontalPaddingPx horizontal padding
     * @param widthCorrectionPx   additional width correction
     * @param approximatePixelWidth pixels per model width unit
     * @return the integer model width, or 0 for invalid input
     */
    public static int calculateRequiredModelWidth(
            float contentDevicePx,
            int horizontalPaddingPx,
            float widthCorrectionPx,
            float approximatePixelWidth) {
        if (!Float.isFinite(contentDevicePx)
                || !Float.isFinite(widthCorrectionPx)
                || !Float.isFinite(approximatePixelWidth)
                || contentDevicePx < 0
                || horizontalPaddingPx < 0
                || widthCorrectionPx < 0
                || approximatePixelWidth <= 0) {
            return 0;
        }
        // For example, (100 + 10 + 2) / 7.5 = 14.93, which rounds up to 15.
        double required = (contentDevicePx + horizontalPaddingPx + widthCorrectionPx)
                / approximatePixelWidth;
        // Catches overflow to infinity when approximatePixelWidth is tiny, and a zero total.
        if (!Double.isFinite(required) || required <= 0) {
            return 0;
        }
        // A ceiling past int range casts to Integer.MAX_VALUE, which the cap then reduces.
        return Math.min(MAX_AUTO_FIT_COLUMN_WIDTH, (int) Math.ceil(required));
    }

    /**
     * Decides whether a column's cached width should grow to the measured width;
     * the measured width must exceed the cached one by at least {@link #MIN_WIDTH_GROWTH}.
     */
    public static boolean shouldGrow(float cachedWidthPx, int measuredDeviceWidthPx) {
        // With a cached 40.5, the measured width must be at least 42.5, so 43 is the first that
        // grows.
        return measuredDeviceWidthPx > 0
                && measuredDeviceWidthPx >= cachedWidthPx + MIN_WIDTH_GROWTH;
    }
}

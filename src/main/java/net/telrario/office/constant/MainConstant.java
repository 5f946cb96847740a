package net.telrario.office.constant;

/** Unit conversions of the engine; the pixel density is set from the device at start. */
public final class MainConstant {
    public static final int EMU_PER_INCH = 914400;
    public static final float POINT_DPI = 72f;
    public static float PIXEL_DPI = 96f;
    public static float POINT_TO_PIXEL = PIXEL_DPI / POINT_DPI;

    private MainConstant() {
    }

    /** Sets the pixels per inch that drawing uses, and the point-to-pixel factor with it. */
    public static void reload(float pixelDpi) {
        if (pixelDpi <= 0) return;
        PIXEL_DPI = pixelDpi;
        POINT_TO_PIXEL = pixelDpi / POINT_DPI;
    }
}

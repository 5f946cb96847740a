/*
 * Color math on packed ARGB ints: compositing, blending, alpha replacement, HSL and CIE XYZ
 * conversion to RGB, and relative luminance. calculateContrast builds on compositeColors and
 * calculateLuminance to give a WCAG-style contrast ratio. calculateLuminance keeps one reusable
 * XYZ scratch array per thread. Invalid input is reported through ErrorReporter2, and a neutral
 * value is returned instead of an exception.
 */
package unnamed;

import android.graphics.Color;

public abstract class ColorUtils {
    /**
     * Per-thread three-slot array, so luminance calls on one thread reuse storage instead of
     * allocating.
     */
    public static final ThreadLocal xyzCache = new ThreadLocal();

    public static double calculateContrast(int foreground, int background) {
        // Contrast is defined only against an opaque background; otherwise 0 is returned after
        // reporting.
        if (Color.alpha(background) != 255) {
            ErrorReporter2.reportError(StringIndexHelper.appendInt(new StringBuilder("background can not be translucent: #"), background));
            return 0.0d;
        }
        // A translucent foreground is first blended onto the opaque background, so the ratio
        // measures the color actually seen.
        if (Color.alpha(foreground) < 255) {
            foreground = compositeColors(foreground, background);
        }
        // The 0.05 offset keeps the ratio finite. White on black gives (1.0+0.05)/(0.0+0.05) = 21.
        double foregroundL = calculateLuminance(foreground) + 0.05d;
        double backgroundL = calculateLuminance(background) + 0.05d;
        // Dividing the larger by the smaller makes the result independent of argument order and at
        // least 1.
        return Math.max(foregroundL, backgroundL) / Math.min(foregroundL, backgroundL);
    }

    public static double calculateLuminance(int color) {
        ThreadLocal threadLocal = xyzCache;
        double[] result = (double[]) threadLocal.get();
        if (result == null) {
            result = new double[3];
            threadLocal.set(result);
        }
        int red = Color.red(color);
        int green = Color.green(color);
        int blue = Color.blue(color);
        if (result.length != 3) {
            ErrorReporter2.reportError("outXyz must have a length of 3.");
            return 0.0d;
        } else {
            // Linearizes each sRGB channel: below 0.04045 the scale is linear, above it a
            // 2.4-power curve applies. Example: 128/255 ≈ 0.502 gives ((0.502+0.055)/1.055)^2.4 ≈
            // 0.216.
            double r2 = red / 255.0d;
            r2 = r2 < 0.04045d ? r2 / 12.92d : Math.pow((r2 + 0.055d) / 1.055d, 2.4d);
            double g2 = green / 255.0d;
            g2 = g2 < 0.04045d ? g2 / 12.92d : Math.pow((g2 + 0.055d) / 1.055d, 2.4d);
            double b2 = blue / 255.0d;
            b2 = b2 < 0.04045d ? b2 / 12.92d : Math.pow((b2 + 0.055d) / 1.055d, 2.4d);

            // Linear RGB to CIE XYZ, scaled to 0–100; row two yields Y.
            result[0] = ((0.4124d * r2) + (0.3576d * g2) + (0.1805d * b2)) * 100.0d;
            // Y (luminance)
            double y2 = ((0.2126d * r2) + (0.7152d * g2) + (0.0722d * b2)) * 100.0d;
            result[1] = y2;

            result[2] = ((0.0193d * r2) + (0.1192d * g2) + (0.9505d * b2)) * 100.0d;

            // Y scaled back to 0–1, so white gives 1.0 and black gives 0.0.
            return result[1] / 100.0d;
        }
    }

    public static int compositeColors(int foreground, int background) {
        int bgAlpha = Color.alpha(background);
        int fgAlpha = Color.alpha(foreground);
        // Combined alpha. Example: fgAlpha=128 and bgAlpha=128 give 255 − 127·127/255 = 255 − 63 =
        // 192, with integer division. An opaque background always gives 255.
        int a = 255 - (255 - fgAlpha) * (255 - bgAlpha) / 255;
        return Color.argb(a,
                compositeComponent(Color.red(foreground), fgAlpha, Color.red(background), bgAlpha, a),
                compositeComponent(Color.green(foreground), fgAlpha, Color.green(background), bgAlpha, a),
                compositeComponent(Color.blue(foreground), fgAlpha, Color.blue(background), bgAlpha, a));
    }

    public static int hslToColor(float[] hsl) {
        float h = hsl[0];
        float s = hsl[1];
        float l = hsl[2];
        // Hue is in degrees, saturation and lightness in 0–1. c is chroma, m lifts all channels to
        // the target lightness, and x is the middle component.
        float c = (1.0f - Math.abs((l * 2.0f) - 1.0f)) * s;
        float m = l - (0.5f * c);
        float x = (1.0f - Math.abs(((h / 60.0f) % 2.0f) - 1.0f)) * c;
        int r = 0;
        int g = 0;
        int b = 0;
        // Sector = hue/60 truncated; case 6 catches h=360, which matches sector 5. Example: h=120,
        // s=1, l=0.5 gives c=1, m=0, x=0, sector 2, so the result is (0,255,0). A hue mapping to
        // any other sector, such as 420, leaves black.
        switch (((int) h) / 60) {
            case 0:
                r = Math.round((c + m) * 255.0f);
                g = Math.round((x + m) * 255.0f);
                b = Math.round(m * 255.0f);
                break;
            case 1:
                r = Math.round((x + m) * 255.0f);
                g = Math.round((c + m) * 255.0f);
                b = Math.round(m * 255.0f);
                break;
            case 2:
                r = Math.round(m * 255.0f);
                g = Math.round((c + m) * 255.0f);
                b = Math.round((x + m) * 255.0f);
                break;
            case 3:
                r = Math.round(m * 255.0f);
                g = Math.round((x + m) * 255.0f);
                b = Math.round((c + m) * 255.0f);
                break;
            case 4:
                r = Math.round((x + m) * 255.0f);
                g = Math.round(m * 255.0f);
                b = Math.round((c + m) * 255.0f);
                break;
            case 5:
            case 6:
                r = Math.round((c + m) * 255.0f);
                g = Math.round(m * 255.0f);
                b = Math.round((x + m) * 255.0f);
                break;
        }
        // Rounding can push values just past the byte range, so each channel is clamped.
        return Color.rgb(clampToByte(r), clampToByte(g), clampToByte(b));
    }

    public static int xyzToColor(double x, double y, double z) {
        // Inverse XYZ-to-linear-RGB matrix. Inputs are expected on the 0–100 scale that
        // calculateLuminance produces.
        double r = ((3.2406d * x) + (-1.5372d * y) + (-0.4986d * z)) / 100.0d;
        double g = ((-0.9689d * x) + (1.8758d * y) + (0.0415d * z)) / 100.0d;
        double b = ((0.0557d * x) + (-0.204d * y) + (1.057d * z)) / 100.0d;

        // Gamma-encodes with exponent 1/2.4. Values at or below 0.0031308, including negatives,
        // use the linear segment, and negatives are clamped to 0 later.
        double r2 = r > 0.0031308d ? (Math.pow(r, 0.4166666666666667d) * 1.055d) - 0.055d : 12.92d * r;
        double g2 = g > 0.0031308d ? (Math.pow(g, 0.4166666666666667d) * 1.055d) - 0.055d : 12.92d * g;
        double b2 = b > 0.0031308d ? (Math.pow(b, 0.4166666666666667d) * 1.055d) - 0.055d : 12.92d * b;

        return Color.rgb(
                clampToByte((int) Math.round(r2 * 255.0d)),
                clampToByte((int) Math.round(g2 * 255.0d)),
                clampToByte((int) Math.round(b2 * 255.0d)));
    }

    /**
     * Per-channel linear mix: ratio 0 yields from and ratio 1 yields to. Casting truncates, so
     * mixing alpha 255 and 0 at 0.5 gives 127.
     */
    public static int blendColors(float ratio, int from, int to) {
        float inverseRatio = 1.0f - ratio;
        float a = (Color.alpha(from) * inverseRatio) + (Color.alpha(to) * ratio);
        float r = (Color.red(from) * inverseRatio) + (Color.red(to) * ratio);
        float g = (Color.green(from) * inverseRatio) + (Color.green(to) * ratio);
        float b = (Color.blue(from) * inverseRatio) + (Color.blue(to) * ratio);
        return Color.argb((int) a, (int) r, (int) g, (int) b);
    }

    public static int setAlphaComponent(int color, int alpha) {
        if (alpha >= 0 && alpha <= 255) {
            // Keeps the low 24 RGB bits and replaces the top byte. An out-of-range alpha yields 0,
            // which is fully transparent black.
            return (color & 0xffffff) | (alpha << 24);
        }
        ErrorReporter2.reportError("alpha must be between 0 and 255.");
        return 0;
    }

    public static int clampToByte(int value) {
        return value < 0 ? 0 : Math.min(value, 255);
    }

    public static int compositeComponent(int fgC, int fgA, int bgC, int bgA, int a) {
        // Both inputs fully transparent; returning 0 avoids dividing by zero.
        if (a == 0) {
            return 0;
        } else {
            // Example: fgC=255, fgA=128, bgC=0, bgA=255 and a=255 give 255·255·128/(255·255) =
            // 128.
            return ((255 * fgC * fgA) + ((255 - fgA) * (bgC * bgA))) / (a * 255);
        }
    }
}

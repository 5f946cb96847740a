/*
 * Applies an Excel-style tint to a packed RGB color by converting it to an integer HLS form on a
 * 0..240 scale, moving only the luminance, and converting back with alpha forced opaque.
 * getColorWithTint unpacks the channels and calls rgbToHls, which packs hue, luminance and
 * saturation into one int. It then calls applyTintToLuminance and hands the unchanged hue and
 * saturation with the new luminance to hlsToRgb, which builds each channel through
 * hlsChannelToRgb. All arithmetic is integer, with half-divisor terms added before each division
 * so results round instead of truncating.
 */
package net.telrario.office.ss.util;

/**
 * Utility methods for applying Excel-compatible color helpers.
 *
 */
public class ColorUtil
    {
    /**
     * HLS components range 0..240 rather than 0..255; the derived sixth, third and half mark the
     * hue sectors and the luminance midpoint.
     */
    private static final int HLS_MAX = 240;
    private static final int HLS_HALF = HLS_MAX / 2;
    private static final int HLS_ONE_SIXTH = HLS_MAX / 6;
    private static final int HLS_ONE_THIRD = HLS_MAX / 3;
    private static final int RGB_MAX = 255;

    /**
     * A positive tint moves luminance toward 240 by that fraction and a negative one scales it
     * toward 0: lumi 100 gives 170 at tint 0.5 and 50 at tint -0.5.
     */
    private static int applyTintToLuminance(int lumi, final double tint)
        {
        if (tint > 0)
            {
            lumi = (int) ((HLS_MAX - lumi) * tint + lumi);
            }
        else if (tint < 0)
            {
            lumi = (int) (lumi * (1.0 + tint));
            }
        return clamp(lumi, 0, HLS_MAX);
        }

    private static int clamp(final int value, final int min, final int max)
        {
        return Math.max(min, Math.min(max, value));
        }

    /**
     * Computes one RGB channel from the two HLS intermediates, after wrapping the hue into 0..239:
     * a rising ramp in the first sixth, a plateau at rm2 up to the half, a falling ramp for the
     * next sixth, and rm1 elsewhere.
     */
    private static int hlsChannelToRgb(int rm1, final int rm2, int hue)
        {
        if (hue < 0)
            hue = hue + HLS_MAX;
        else
            if (hue >= HLS_MAX)
                hue = hue - HLS_MAX;
        if (hue < HLS_ONE_SIXTH)
            rm1 += ((rm2 - rm1) * hue + (HLS_ONE_SIXTH / 2)) / HLS_ONE_SIXTH;
        else
            if (hue < HLS_HALF)
                rm1 = rm2;
            else
                if (hue < HLS_HALF + HLS_ONE_SIXTH)
                    rm1 += ((rm2 - rm1) * (HLS_HALF + HLS_ONE_SIXTH - hue) + (HLS_ONE_SIXTH / 2)) / HLS_ONE_SIXTH;

        // Rescales from 0..240 to 0..255 with rounding, then clamps against intermediates that
        // fall outside the range.
        return clamp((rm1 * RGB_MAX + HLS_HALF) / HLS_MAX, 0, RGB_MAX);
        }

    /**
     * With zero saturation all three channels equal the rescaled luminance, so lumi 120 gives gray
     * 128; otherwise rm2 and rm1 bracket the luminance and the hue is offset by a third for red
     * and blue.
     */
    private static int hlsToRgb(final int hue, final int lumi, final int sat)
        {
        int rm1, rm2, rgb = 0;

        if (sat == 0)
            {
            // achromatic case
            rgb = (lumi * RGB_MAX + HLS_HALF) / HLS_MAX;
            return rgb(rgb, rgb, rgb);
            }
        if (lumi <= HLS_HALF)
            rm2 = (lumi * (HLS_MAX + sat) + HLS_HALF) / HLS_MAX;
        else
            rm2 = lumi + sat - (lumi * sat + HLS_HALF) / HLS_MAX;
        rm1 = 2 * lumi - rm2;

        rgb = rgb(hlsChannelToRgb(rm1, rm2, hue + HLS_ONE_THIRD), hlsChannelToRgb(rm1, rm2, hue), hlsChannelToRgb(rm1, rm2, hue - HLS_ONE_THIRD));
        return rgb;
        }

    private static final ColorUtil instance = new ColorUtil();

    public static ColorUtil instance()
        {
        return instance;
        }

    /**
     * Creates an opaque RGB value packed as 0xAARRGGBB, with the alpha channel forced to 0xFF.
     *
     * @param a red channel byte
     * @param b green channel byte
     * @param c blue channel byte
     * @return opaque ARGB color value
     */
    public static int rgb(final byte a, final byte b, final byte c)
        {
        // Each byte is masked after shifting, so a negative byte such as -1 contributes 0xff
        // rather than sign-extending into other channels.
        return 0xff000000 | (a << 16 & 0x00ff0000) | (b << 8 & 0x0000ff00) | (c & 0x000000ff);
        }

    /**
     * Creates an opaque ARGB value from individual (0-255) color components.
     *
     * @param a red channel value, 0-255
     * @param b green channel value, 0-255
     * @param c blue channel value, 0-255
     * @return opaque ARGB color value with alpha set to 0xFF
     */
    public static int rgb(final int a, final int b, final int c)
        {
        // Only the low 8 bits of each argument survive the masks, so a value of 256 contributes 0.
        return 0xff000000 | (a << 16 & 0x00ff0000) | (b << 8 & 0x0000ff00) | (c & 0x000000ff);
        }

    /**
     * Apply an Excel-style tint to a color in RGB color space.
     *
     * @param rgb Color packed as 0xRRGGBB.
     * @param tint A value in range -1..1. Could be <tt>NaN</tt>
     * @return new color
     */
    public int getColorWithTint(final int rgb, final double tint)
        {
        // Any alpha byte in the argument is ignored, and the result always carries alpha 0xFF,
        // even when the color is returned untinted.
        final int r = rgb >>> 16 & 0xff;
        final int g = rgb >>> 8 & 0xff;
        final int b = rgb & 0xff;

        if (Double.isNaN(tint) || tint == 0)
            return rgb(r, g, b);

        // Out-of-range tints are clamped, so 2.0 behaves like 1.0 and yields white.
        final double fixedtint = Math.max(-1.0, Math.min(1.0, tint));

        // convert RGB to HLS
        final int hls = rgbToHls(r, g, b);
        // All three components are at most 240, so each fits in the byte it was packed into.
        final int hue = hls >>> 16 & 0xff;
        int lumi = hls >>> 8 & 0xff;
        final int sat = hls & 0xff;

        lumi = applyTintToLuminance(lumi, fixedtint);

        // convert HLS back to RGB
        return hlsToRgb(hue, lumi, sat);
        }

    /**
     * Pure red (255, 0, 0) gives luminance (255*240+255)/510 = 120, saturation 240, and hue 0,
     * because the blue and green deltas are both 40 and cancel.
     */
    private static int rgbToHls(final int r, final int g, final int b)
        {
        int hue, lumi, sat, cmax, cmin, cdelta, rdelta, gdelta, bdelta;

        cmax = Math.max(r, Math.max(g, b));
        cmin = Math.min(r, Math.min(g, b));
        lumi = ((cmax + cmin) * HLS_MAX + RGB_MAX) / (2 * RGB_MAX);

        // Equal channels mean gray, with no hue; skipping this branch would divide by a zero
        // cdelta below.
        if (cmax == cmin)
            {
            hue = 0;
            sat = 0;
            }
        else
            {
            if (lumi <= HLS_HALF)
                sat = ((cmax - cmin) * HLS_MAX + (cmax + cmin) / 2) / (cmax + cmin);
            else
                sat = ((cmax - cmin) * HLS_MAX + (2 * RGB_MAX - cmax - cmin) / 2) / (2 * RGB_MAX - cmax - cmin);

            cdelta = cmax - cmin;
            // Each delta is how far a channel falls below the maximum, scaled to 40 units, which
            // is a sixth of the hue circle.
            rdelta = ((cmax - r) * (HLS_HALF / 3) + cdelta / 2) / cdelta;
            gdelta = ((cmax - g) * (HLS_HALF / 3) + cdelta / 2) / cdelta;
            bdelta = ((cmax - b) * (HLS_HALF / 3) + cdelta / 2) / cdelta;

            if (r == cmax)
                hue = bdelta - gdelta;
            else
                if (g == cmax)
                    hue = HLS_ONE_THIRD + rdelta - bdelta;
                else
                    hue = (HLS_ONE_THIRD * 2) + gdelta - rdelta;

            if (hue < 0)
                hue = hue + HLS_MAX;
            else
                if (hue >= HLS_MAX)
                    hue = hue - HLS_MAX;
            }
        // Hue is placed in bits 16..23, luminance in bits 8..15 and saturation in the low byte,
        // matching the unpacking in getColorWithTint.
        return hue << 16 | lumi << 8 | sat; // pack back into int
        }
    }

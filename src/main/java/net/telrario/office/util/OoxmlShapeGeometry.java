/*
 * Parses DrawingML coordinate and extent strings into EMU or pixel values, rejecting anything
 * malformed or out of range with `NumberFormatException`. Input is first trimmed of XML
 * whitespace. It is then matched against a plain-integer pattern or, for coordinates only, a
 * number-with-unit pattern. The resulting EMU value goes through `pixels`, which checks every
 * double and float step for overflow or silent collapse to zero. Extents must be non-negative
 * integers, and range failures there use `ExtentRangeException` to say which side was exceeded.
 */
package net.telrario.office.util;

import java.util.regex.Pattern;

import net.telrario.office.constant.MainConstant;

public final class OoxmlShapeGeometry
{
    /**
     * Thrown only by `extent` when a well-formed integer lies outside 0..MAX_COORDINATE.
     * `isNegative` tells a value below zero from one above the maximum.
     */
    public static final class ExtentRangeException
            extends NumberFormatException
    {
        private final boolean negative;

        private ExtentRangeException(boolean negative)
        {
            super("Invalid DrawingML geometry");
            this.negative = negative;
        }

        // The second argument is ignored.
        public ExtentRangeException(boolean negative, int ignored)
        {
            this(negative);
        }

        public boolean isNegative()
        {
            return negative;
        }
    }

    /**
     * The 32-bit int range multiplied by 12,700, the same factor the pt unit uses below.
     */
    private static final long MAX_COORDINATE = 2_147_483_647L * 12_700L;

    private static final long MIN_COORDINATE = -2_147_483_648L * 12_700L;

    private static final Pattern INTEGER =
            Pattern.compile("[+-]?[0-9]+");

    /**
     * Unlike INTEGER, a leading plus sign is not accepted, and a two-letter unit suffix is
     * required.
     */
    private static final Pattern MEASURE =
            Pattern.compile("-?[0-9]+(?:\\.[0-9]+)?(?:mm|cm|in|pt|pc|pi)");

    private OoxmlShapeGeometry()
    {
    }

    public static int coordinatePixels(String value, float scale)
    {
        String text = trimXml(value);
        double emu;
        if (INTEGER.matcher(text).matches())
        {
            // A digit string too long for a long fails here rather than reaching the range check.
            long units = integer(text);
            if (units < MIN_COORDINATE || units > MAX_COORDINATE)
            {
                throw invalid();
            }
            emu = units;
        }
        else if (MEASURE.matcher(text).matches())
        {
            // Strips the two-letter unit. For example, "2.5cm" gives 2.5 × 360,000 = 900,000 EMU.
            String number = text.substring(0, text.length() - 2);
            double unitMagnitude;
            try
            {
                unitMagnitude = Double.parseDouble(number);
            }
            catch (NumberFormatException exception)
            {
                throw invalid();
            }
            // Also rejects a nonzero decimal so small that parsing underflows to 0.0, such as
            // hundreds of zeros before a 1.
            if (!Double.isFinite(unitMagnitude)
                    || (unitMagnitude == 0.0d && nonzero(number)))
            {
                throw invalid();
            }
            emu = unitMagnitude * switch (text.substring(text.length() - 2))
            {
                case "mm" -> 36_000d;
                case "cm" -> 360_000d;
                case "in" -> 914_400d;
                case "pt" -> 12_700d;
                case "pc", "pi" -> 152_400d;
                default -> throw invalid();
            };
        }
        else
        {
            throw invalid();
        }
        // Coordinates may be negative and are not rounded, so the final cast truncates toward
        // zero.
        return pixels(emu, scale, false, false);
    }

    private static long extent(String value)
    {
        String text = trimXml(value);
        if (!INTEGER.matcher(text).matches())
        {
            throw invalid();
        }
        long units = integer(text);
        if (units < 0 || units > MAX_COORDINATE)
        {
            throw new ExtentRangeException(units < 0, 0);
        }
        return units;
    }

    public static float extentEmu(String value)
    {
        // Returned as a float, so values above 2^24 may lose low-order digits.
        return extent(value);
    }

    public static int extentPixels(String value, float scale)
    {
        return pixels(extent(value), scale, true, false);
    }

    public static float fit(float extent, float bitmap)
    {
        // A zero bitmap size yields a zoom of 1. Otherwise a NaN, infinite or negative ratio
        // throws; for example, extent 200 over bitmap 100 gives 2.0.
        if (bitmap == 0.0f)
        {
            return 1.0f;
        }
        float zoom = extent / bitmap;
        if (!Float.isFinite(zoom) || zoom < 0.0f)
        {
            throw invalid();
        }
        return zoom;
    }

    private static long integer(String text)
    {
        try
        {
            return Long.parseLong(text);
        }
        catch (NumberFormatException exception)
        {
            throw invalid();
        }
    }

    private static NumberFormatException invalid()
    {
        return new NumberFormatException("Invalid DrawingML geometry");
    }

    private static boolean nonzero(String number)
    {
        for (int i = 0; i < number.length(); i++)
        {
            char character = number.charAt(i);
            if (character >= '1' && character <= '9')
            {
                return true;
            }
        }
        return false;
    }

    private static int pixels(
            double emu,
            float scale,
            boolean requireNonNegative,
            boolean rounded)
    {
        // Rejects a nonzero EMU that becomes 0.0f when narrowed to float, as well as non-finite
        // inputs or scale.
        float checkedEmu = (float) emu;
        if (!Double.isFinite(emu)
                || !Float.isFinite(checkedEmu)
                || !Float.isFinite(scale)
                || (emu != 0.0d && checkedEmu == 0.0f))
        {
            throw invalid();
        }
        // The double result is computed first to prove it fits an int and, for extents, is
        // non-negative.
        double double32 =
                emu * scale * MainConstant.PIXEL_DPI
                        / MainConstant.EMU_PER_INCH;
        if (!Double.isFinite(double32)
                || double32 < Integer.MIN_VALUE
                || double32 > Integer.MAX_VALUE
                || (requireNonNegative && double32 < 0.0d))
        {
            throw invalid();
        }
        if (rounded)
        {
            // Only `roundedExtentPixels` takes this branch. The other callers truncate through the
            // float path below.
            long rounded64 = Math.round(double32);
            if (rounded64 < Integer.MIN_VALUE
                    || rounded64 > Integer.MAX_VALUE)
            {
                throw invalid();
            }
            return (int) rounded64;
        }
        // The float-precision result is what gets returned. It is rejected if it lands outside the
        // int range or collapses to 0 while the double result is nonzero.
        float value =
                checkedEmu * scale * MainConstant.PIXEL_DPI
                        / MainConstant.EMU_PER_INCH;
        if (!Float.isFinite(value)
                || (double) value < Integer.MIN_VALUE
                || (double) value > Integer.MAX_VALUE
                || (double32 != 0.0d && value == 0.0f))
        {
            throw invalid();
        }
        return (int) value;
    }

    public static int roundedExtentPixels(String value)
    {
        return pixels(extent(value), 1.0f, true, true);
    }

    private static String trimXml(String value)
    {
        // Null becomes an empty string, which neither pattern matches, so callers throw
        // `NumberFormatException`.
        if (value == null)
        {
            return "";
        }
        int start = 0;
        int end = value.length();
        while (start < end && xmlSpace(value.charAt(start)))
        {
            start++;
        }
        while (end > start && xmlSpace(value.charAt(end - 1)))
        {
            end--;
        }
        return value.substring(start, end);
    }

    private static boolean xmlSpace(char character)
    {
        // Only space, tab, CR and LF count as whitespace here, so other whitespace characters are
        // left in place and make the patterns fail.
        return character == ' '
                || character == '\t'
                || character == '\r'
                || character == '\n';
    }
}

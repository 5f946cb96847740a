package unnamed;

import java.util.Locale;

import org.apache.poi.ddf.EscherOptRecord;
import org.apache.poi.ddf.EscherProperty;
import org.apache.poi.ddf.EscherPropertyTypes;
import org.apache.poi.ddf.EscherSimpleProperty;
import org.apache.poi.hslf.record.ColorSchemeAtom;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Utils for parsing POI EscherProperties into JSON.
 */
public abstract class EscherFillUtil {

    /**
     * Returns "#RRGGBB" from a value stored as 0x00BBGGRR, or null when it cannot be resolved.
     * Example: 0x00336699 gives "#996633".
     */
    public static String getColorHex(EscherOptRecord shape, EscherPropertyTypes colorType, ColorSchemeAtom colorScheme) {
        // An unset or non-simple property yields Integer.MIN_VALUE, whose high bits make this
        // method return null.
        int dfltColor = getPropertyValue(shape, colorType, Integer.MIN_VALUE);
        final int redVal, blueVal, greenVal;
        // 0x08 in the high byte with an index 0..7 refers to the color scheme
        if ((dfltColor & ~0xff) == 0x0800_0000 && (dfltColor & 0xff) <= 7 && colorScheme != null) {
            int colorIdx = dfltColor & 0xff;
            dfltColor = colorScheme.getColor(colorIdx);
        } else if ((dfltColor & ~0xff_ffff) != 0) {
            return null;
        }
        redVal = dfltColor & 0xff;
        greenVal = (dfltColor >>> 8) & 0xff;
        blueVal = (dfltColor >>> 16) & 0xff;
        // Locale.ROOT keeps the hex digits ASCII whatever the default locale is.
        return String.format(Locale.ROOT, "#%02X%02X%02X", redVal, greenVal, blueVal);
    }

    /**
     * Defines a two-color linear gradient.
     *
     * @return JSON descriptor, or null if this style is not simple enough to support
     */
    public static JSONObject createLinearGradient(EscherOptRecord shape, ColorSchemeAtom colorScheme, double lineWidthInch, double lineHeightInch) throws JSONException {
        // Returns null for any fill type other than 7, a focus other than 100, a shade preset, or
        // any opacity property. It also returns null for a zero, negative or NaN size, since the
        // sizes are divisors below.
        int fillType = getPropertyValue(shape, EscherPropertyTypes.FILL__FILLTYPE, 0);
        int focus = getPropertyValue(shape, EscherPropertyTypes.FILL__FOCUS, 0);
        int shadePreset = getPropertyValue(shape, EscherPropertyTypes.FILL__SHADEPRESET, 0);
        if (fillType != 7 || focus != 100 || shadePreset != 0
                || shape.lookup(EscherPropertyTypes.FILL__FILLOPACITY.propNumber) != null
                || shape.lookup(EscherPropertyTypes.FILL__BACKOPACITY.propNumber) != null
                || !(lineWidthInch > 0) || !(lineHeightInch > 0)) {
            return null;
        }
        // Zero flags are accepted; nonzero flags must include bit 0x10.
        int fillFlags = getPropertyValue(shape, EscherPropertyTypes.Q, 0);
        if (fillFlags != 0 && (fillFlags & 0x10) == 0) {
            return null;
        }
        String color1 = getColorHex(shape, EscherPropertyTypes.FILL__FILLCOLOR, colorScheme);
        String color2 = getColorHex(shape, EscherPropertyTypes.I, colorScheme);
        if (color1 == null || color2 == null) {
            return null;
        }
        // Integer.MIN_VALUE here means the angle property is not simple.
        int angle = getPropertyValue(shape, EscherPropertyTypes.FILL__ANGLE, 0);
        if (angle == Integer.MIN_VALUE) {
            return null;
        }
        angle = angle >> 16; // fixed point to int
        // Java's % keeps the sign, so the result lies in -359..359.
        angle = angle % 360;
        // Remaps a few angles: -90 becomes 0, 0 becomes 90, -45 becomes 135 and -135 becomes 45.
        angle = switch (angle) {
            case -90, 0 -> angle + 90;
            case -45 -> 135;
            case -135 -> 45;
            default -> angle;
        };
        // With the +22 and the rounding, sector k covers angles from 45k-44.5 up to 45k+0.5. For
        // example, 90 becomes 112, and 112/45 = 2.49 rounds to sector 2.
        angle = angle + 22;
        // round to one of eight 45-degree sectors
        int sectors = Math.round((angle % 360) / 45f);
        int xDirection, yDirection;
        // Negative angles give negative sectors, and 337..359 round to 8. All of these, and 7,
        // fall to the default (1, -1).
        switch (sectors) {
            case 0 -> {xDirection = 1; yDirection = 0;}
            case 1 -> {xDirection = 1; yDirection = 1;}
            case 2 -> {xDirection = 0; yDirection = 1;}
            case 3 -> {xDirection = -1; yDirection = 1;}
            case 4 -> {xDirection = -1; yDirection = 0;}
            case 5 -> {xDirection = -1; yDirection = -1;}
            case 6 -> {xDirection = 0; yDirection = -1;}
            default -> {xDirection = 1; yDirection = -1;}
        }
        // The gradient starts at the edge the direction points away from.
        double startX = xDirection < 0 ? lineWidthInch : 0;
        double startY = yDirection < 0 ? lineHeightInch : 0;

        // Dividing the bias by its squared length puts the end point where dot(point - start,
        // bias) = 1, so the opposite corner gets offset 1. Example: direction (1,0) with width 2
        // gives biasX 0.5, lenSq 0.25 and dirX 2.
        double biasX = xDirection / (lineWidthInch * (xDirection * xDirection + yDirection * yDirection));
        double biasY = yDirection / (lineHeightInch * (xDirection * xDirection + yDirection * yDirection));
        // This is never zero, because both sizes are positive and every sector has a nonzero
        // direction.
        double biasLenSq = biasY * biasY + biasX * biasX;
        double dirX = biasX / biasLenSq;
        double dirY = biasY / biasLenSq;
        // Both stops are fully opaque, since shapes with opacity properties were rejected above.
        JSONArray sortedColorStops = new JSONArray()
                .put(new JSONObject()
                        .put("color", color1)
                        .put("opacity", 1)
                        .put("offset", 0))
                .put(new JSONObject()
                        .put("color", color2)
                        .put("opacity", 1)
                        .put("offset", 1));
        return new JSONObject()
                .put("kind", "linear")
                .put("x1", startX)
                .put("y1", startY)
                .put("x2", dirX + startX)
                .put("y2", dirY + startY)
                .put("stops", sortedColorStops);
    }

    /**
     * @return the simple value, {@code dfltValue} if the property is unset,
     *     or {@link Integer#MIN_VALUE} if it is not a simple property
     */
    public static int getPropertyValue(EscherOptRecord shape, EscherPropertyTypes type, int dfltValue) {
        EscherProperty propertyToTest = shape.lookup(type.propNumber);
        if (propertyToTest == null) {
            return dfltValue;
        }
        if (propertyToTest instanceof EscherSimpleProperty && !propertyToTest.Q()) {
            return ((EscherSimpleProperty) propertyToTest).d;
        }
        // A stored value equal to Integer.MIN_VALUE returns the same marker, and callers above
        // treat it as unusable.
        return Integer.MIN_VALUE;
    }

    /**
     * Ensures that {@code index} specifies a valid <i>element</i> in an array, list or string of size
     * {@code size}. An element index may range from zero, inclusive, to {@code size}, exclusive.
     *
     * @param index a user-supplied index identifying an element of an array, list or string
     * @param size the size of that array, list or string
     * @throws IndexOutOfBoundsException if {@code index} is negative or is not less than {@code size}
     */
    public static void checkElementIndex(int index, int size) {
        // The index is checked before the size, so a negative index with a negative size reports
        // the index.
        if (index < 0 || index >= size) {
            String message;
            if (index < 0) {
                message = EscherAnchors.lenientFormat(
                        "%s (%s) must not be negative", "index", index);
            } else if (size < 0) {
                // A negative size with a non-negative index goes to ErrorReporter.fail. If that
                // returns, this method returns without throwing.
                ErrorReporter.fail(CodeUtils.concatIntString(size, "negative size: "));
                return;
            } else { // index >= size
                message = EscherAnchors.lenientFormat(
                        "%s (%s) must be less than size (%s)", "index", index, size);
            }
            throw new IndexOutOfBoundsException(message);
        }
    }

    /**
     * Ensures that {@code index} specifies a valid <i>position</i> in an array, list or string of
     * size {@code size}. A position index may range from zero to {@code size}, inclusive.
     *
     * @param index a user-supplied index identifying a position in an array, list or string
     * @param size the size of that array, list or string
     */
    public static void checkPositionIndex(int index, int size) {
        // Out-of-range positions are reported through AppLogger, not thrown; index == size is
        // valid.
        if (index < 0 || index > size) {
            AppLogger.report(badPositionIndex(index, size, "index"));
        }
    }

    /**
     * Ensures that {@code start} and {@code end} specify a valid <i>positions</i> in an array, list
     * or string of size {@code size}, and are in order. A position index may range from zero to
     * {@code size}, inclusive.
     *
     * @param start a user-supplied index identifying a starting position in an array, list or string
     * @param end a user-supplied index identifying a ending position in an array, list or string
     * @param size the size of that array, list or string
     * @throws IndexOutOfBoundsException if either index is negative or is greater than {@code size},
     *     or if {@code end} is less than {@code start}
     */
    public static void checkPositionIndexes(int start, int end, int size) {
        // The message names a bad start first, then a bad end, then their order.
        if (start < 0 || end < start || end > size) {
            throw new IndexOutOfBoundsException(
                    start < 0 || start > size
                            ? badPositionIndex(start, size, "start index")
                            : end < 0 || end > size
                            ? badPositionIndex(end, size, "end index")
                            : EscherAnchors.lenientFormat(
                            "end index (%s) must not be less than start index (%s)",
                            end, start));
        }
    }

    public static String badPositionIndex(int index, int size, String desc) {
        if (index < 0) {
            return EscherAnchors.lenientFormat("%s (%s) must not be negative", desc, index);
        } else if (size < 0) {
            // Returns null after reporting a negative size, so callers can receive a null message.
            ErrorReporter.fail(CodeUtils.concatIntString(size, "negative size: "));
            return null;
        } else { // index > size
            return EscherAnchors.lenientFormat("%s (%s) must not be greater than size (%s)", desc, index, size);
        }
    }

}

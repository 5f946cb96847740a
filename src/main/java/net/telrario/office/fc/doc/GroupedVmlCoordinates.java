/*
 * Turns VML shape geometry attributes into flat x,y arrays for previews, returning null or NaN
 * instead of throwing on oversized or malformed input. read picks the attribute names for the
 * shape, splits each value into coordinate pairs and hands each pair to a PointSink. previewPoints
 * supplies a sink that converts each coordinate to pixels with a per-axis zoom, and
 * previewStyleLength does the same for a single length.
 */
package net.telrario.office.fc.doc;

import java.util.function.Function;
import java.util.function.IntFunction;

import net.telrario.office.constant.MainConstant;
import net.telrario.office.util.VmlGeometryException;

/**
 * Bounded VML preview coordinate readers.
 */
public final class GroupedVmlCoordinates {
    private GroupedVmlCoordinates() { }

    public static double[] previewPoints(String geometry, Function<String, String> attributes,
            double horizontalDpi, double verticalDpi, int maxValues, int maxPoints) {
        // Each axis gets its own zoom, so unequal horizontal and vertical dpi scale x and y
        // separately.
        float xZoom = zoom(horizontalDpi);
        float yZoom = zoom(verticalDpi);
        try {
            // points are scaled to pixels (96 / 72)
            return read(geometry, attributes, maxValues, maxPoints, double[]::new,
                    (output, outputIndex, x, y) -> {
                        output[outputIndex] = VmlNumericValue.geometryPoints(x, xZoom, true)
                                * 1.3333333333333333;
                        output[outputIndex + 1] = VmlNumericValue.geometryPoints(y, yZoom, true)
                                * 1.3333333333333333;
                    });
        } catch (VmlGeometryException ignored) {
            // One unparsable coordinate makes the whole point set null.
            return null;
        }
    }

    /**
     * A null value means the attribute is absent and returns the caller's default, while values
     * over 48 characters or unparsable ones give NaN.
     */
    public static double previewStyleLength(String value, double dpi, double inaccessibleResult) {
        if (value == null) {
            return inaccessibleResult;
        }
        if (value.length() > 48) {
            return Double.NaN;
        }
        try {
            return VmlNumericValue.geometryPoints(value, zoom(dpi))
                    * 1.3333333333333333;
        } catch (VmlGeometryException ignored) {
            return Double.NaN;
        }
    }

    public static <T> T read(String shape, Function<String, String> attributes,
            int maxValues, int maxPoints, IntFunction<T> factory, PointSink<T> sink) {
        String[] names = switch (shape) {
        case "line" -> new String[] {"from", "to"};
        case "curve" -> new String[] {"from", "control1", "control2", "to"};
        case "polyline" -> new String[] {"points"};
        default -> null;
        };
        if (names == null) {
            return null;
        }
        T points = null;
        int fill = 0;
        for (String name : names) {
            String value = attributes.apply(name);
            // maxValues limits the attribute's character length, not its number count.
            if (value == null || value.length() > maxValues) {
                return null;
            }
            // Splits at a comma with optional spaces or at whitespace; the -1 limit keeps trailing
            // empty tokens, so "1,2," yields three tokens and is rejected as odd.
            String[] values = value.trim().split("(?:\\s*,\\s*|\\s+)", -1);
            // A polyline needs at least two pairs and at most maxPoints of them, while line and
            // curve need exactly one pair per attribute.
            if ((values.length & 1) != 0
                    || (names.length == 1 ? values.length < 4 : values.length != 2)
                    || (names.length == 1 ? values.length / 2 : names.length) > maxPoints) {
                return null;
            }
            if (points == null) {
                // Sized once on the first attribute; a curve gets 8 slots, with from at 0 and 1
                // and control1 at 2 and 3, because fill keeps counting across attributes.
                points = factory.apply(names.length == 1 ? values.length : names.length << 1);
            }
            for (int index = 0; index < values.length; index += 2, fill += 2) {
                sink.put(points, fill, values[index], values[index + 1]);
            }
        }
        return points;
    }

    /**
     * Receives one x,y pair as strings to store at outputIndex and outputIndex + 1.
     */
    interface PointSink<T> {
        void put(T target, int outputIndex, String x, String y);
    }

    private static float zoom(double dpi) {
        // At 96 dpi the zoom equals EMU_PER_INCH, and it scales linearly with dpi.
        return (float) (dpi * MainConstant.EMU_PER_INCH / 96.0);
    }
}

/*
 * Maps a number to a colour by interpolating linearly between the two colours on either side of
 * it, for the cells covered by any of its ranges. Stops and colours are matched by index.
 */
package net.telrario.office.ss.model.style;

import java.util.List;

import net.telrario.office.ss.model.CellRangeAddress;

public final class ColorScaleRule {

    private final List<CellRangeAddress> ranges;

    private final int[] colors;

    private final double[] stops;

    public ColorScaleRule(List<CellRangeAddress> ranges,
                          double[] stops,
                          int[] colors) {
        this.ranges = ranges;
        this.stops = stops;
        this.colors = colors;
    }

    public boolean contains(int row, int column) {
        for (CellRangeAddress range : ranges) {
            if (range.isInRange(row, column)) {
                return true;
            }
        }

        return false;
    }

    public int getColor(double value) {
        if (colors.length == 0) {
            return 0;
        }

        if (colors.length == 1 || stops.length < 2) {
            return colors[0];
        }

        // Picks the first segment whose upper stop is at least the value. For stops [0, 50, 100]
        // and value 75, index is 1 and ratio is (75-50)/50 = 0.5. Values beyond either end clamp
        // to ratio 0 or 1.
        int index = value <= stops[0] ? 0 : colors.length - 2;

        for (int i = 0; i < stops.length - 1; i++) {
            if (value <= stops[i + 1]) {
                index = i;
                break;
            }
        }

        double range = stops[index + 1] - stops[index];

        float ratio = range == 0
                ? 0.0F
                : (float) ((value - stops[index]) / range);

        ratio = Math.max(0.0F, Math.min(1.0F, ratio));

        return blend(colors[index],
                colors[index + 1], ratio);
    }

    /**
     * Each of the four 8-bit channels, including the top byte, is interpolated separately and
     * truncated: 0 to 255 at ratio 0.5 gives 127.
     */
    private static int blend(int start, int end, float ratio) {
        return (int) (channel(start, 24)
                + (channel(end, 24)
                - channel(start, 24))
                * ratio) << 24
                | (int) (channel(start, 16)
                + (channel(end, 16)
                - channel(start, 16))
                * ratio) << 16
                | (int) (channel(start, 8)
                + (channel(end, 8)
                - channel(start, 8))
                * ratio) << 8
                | (int) (channel(start, 0)
                + (channel(end, 0)
                - channel(start, 0))
                * ratio);
    }

    /**
     * The unsigned shift keeps the top byte from being sign-extended before the mask.
     */
    private static int channel(int color, int shift) {
        return color >>> shift & 0xFF;
    }

}

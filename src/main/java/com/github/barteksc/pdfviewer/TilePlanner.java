package com.github.barteksc.pdfviewer;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Small LRU cache for tile loading orders.
 */
final class TilePlanner {

    /**
     * Cap on cached grids; the ninth distinct grid evicts the least recently used one.
     */
    private static final int MAX_ORDERS = 8;

    /**
     * Access order (third argument true) makes every get a use, so removeEldestEntry drops the
     * least recently requested grid.
     */
    private final Map<Long, int[]> orders = new LinkedHashMap<Long, int[]>(MAX_ORDERS, 0.75f, true) {
        @Override
        public boolean removeEldestEntry(Map.Entry<Long, int[]> eldest) {
            return size() > MAX_ORDERS;
        }
    };

    public TilePlanner() {
    }

    /**
     * Invalidates all cached orders.
     */
    public void clear() {
        orders.clear();
    }

    /**
     * Returns a shared tile order for a grid.
     *
     * Orders are sorted by distance from the center of the grid. The array is owned by the planner:
     * callers must treat it as read-only.
     *
     * @param rows the number of rows in the grid.
     * @param cols the number of columns in the grid.
     * @return the shared order for the grid.
     */
    public int[] order(int rows, int cols) {
        if (rows <= 0 || cols <= 0) {
            return new int[0];
        }

        // Rows in the high 32 bits and columns in the low 32 bits, so distinct positive sizes
        // never share a key.
        long key = ((long) rows << 32) | (cols & 0xFFFFFFFFL);
        int[] cached = orders.get(key);
        if (cached != null) {
            return cached;
        }

        // Throws ArithmeticException when rows * cols overflows int.
        int tiles = Math.multiplyExact(rows, cols);
        long[] encoded = new long[tiles];

        for (int index = 0; index < tiles; index++) {
            int row = index / cols;
            int col = index % cols;
            // Offsets are doubled so the center of an even grid stays an integer: with 4 rows, row
            // 0 gives -3 and row 3 gives 3.
            long rowOffset = ((long) row * 2) - (long) (rows - 1);
            long colOffset = ((long) col * 2) - (long) (cols - 1);
            long distance = (rowOffset * rowOffset) + (colOffset * colOffset);
            // Squared distance in the high bits and index in the low bits, so sorting orders by
            // distance with ties in row-major index order.
            encoded[index] = (distance << 32) | (index & 0xFFFFFFFFL);
        }

        Arrays.sort(encoded);

        int[] result = new int[tiles];
        for (int index = 0; index < tiles; index++) {
            result[index] = (int) encoded[index];
        }
        orders.put(key, result);
        return result;
    }
}

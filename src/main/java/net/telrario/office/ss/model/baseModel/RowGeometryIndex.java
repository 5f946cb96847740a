/*
 * Keeps per-row heights for a sheet of maxRows rows and answers geometry queries: the vertical
 * offset of a row, the row under an offset, and the nearest row with positive height on either
 * side. Rows are grouped into blocks of BLOCK_SIZE, and each block stores only rows whose height
 * was explicitly set; NaN marks a row still on the default. Two Fenwick trees hold per-block
 * height totals and per-block counts of rows with positive height. setHeight patches both trees
 * incrementally, while setDefaultHeight rebuilds them from the per-block counters. The queries
 * jump to a block through a tree and then scan at most one block row by row.
 */
package net.telrario.office.ss.model.baseModel;

import java.util.Arrays;

final class RowGeometryIndex {
    /**
     * Rows per block, so a query scans at most this many rows linearly, and each tree has one slot
     * per block.
     */
    static final int BLOCK_SIZE = 256;

    private final int maxRows;
    /**
     * Allocated per block on the first setHeight; a null block or a NaN entry means the row uses
     * defaultHeight, so changing the default rewrites no rows.
     */
    private final float[][] heights;
    /**
     * Number of explicitly set rows per block; together with sums it lets a block total be
     * recomputed when the default changes.
     */
    private final int[] counts;
    private final double[] sums;
    /**
     * One-based Fenwick tree over block totals with slot 0 unused; the prefix of its first k slots
     * is the offset of row k * BLOCK_SIZE.
     */
    private final double[] tree;
    /**
     * Kahan error term per tree slot, which keeps many small double updates from drifting.
     */
    private final double[] compensation;
    /**
     * Explicitly set rows with positive height per block; rows on the default are counted
     * separately when visibleTree is rebuilt.
     */
    private final int[] positiveOverrides;
    /**
     * One-based Fenwick tree counting rows with positive height per block, used to skip blocks
     * that hold no such rows.
     */
    private final int[] visibleTree;
    private float defaultHeight;

    public RowGeometryIndex(int maxRows, float defaultHeight) {
        this.maxRows = maxRows;
        // Ceiling division: maxRows 1000 gives 4 blocks, and the last block holds 232 rows.
        int blockCount = (maxRows + BLOCK_SIZE - 1) / BLOCK_SIZE;
        heights = new float[blockCount][];
        counts = new int[blockCount];
        sums = new double[blockCount];
        tree = new double[blockCount + 1];
        compensation = new double[blockCount + 1];
        positiveOverrides = new int[blockCount];
        visibleTree = new int[blockCount + 1];
        // This call also builds both trees; before it, every tree slot is zero.
        setDefaultHeight(defaultHeight);
    }

    public int maxRows() {
        return maxRows;
    }

    public float height(int row) {
        if (row < 0 || row >= maxRows) return 0f;
        int block = row / BLOCK_SIZE;
        int offset = row % BLOCK_SIZE;
        float[] values = heights[block];
        // A block that was never set has no array, so its rows read as NaN, that is, the default.
        float height = values == null ? Float.NaN : values[offset];
        return Float.isNaN(height) ? defaultHeight : height;
    }

    public void setHeight(int row, float requested) {
        if (row < 0 || row >= maxRows) return;
        int block = row / BLOCK_SIZE;
        int offset = row % BLOCK_SIZE;
        if (heights[block] == null) {
            // The last block may be shorter than BLOCK_SIZE, so its array is sized to the rows
            // that actually exist.
            int blockRows = Math.min(BLOCK_SIZE, maxRows - block * BLOCK_SIZE);
            heights[block] = new float[blockRows];
            Arrays.fill(heights[block], Float.NaN);
        }
        float old = heights[block][offset];
        float normalized = visibleHeight(requested);
        // First override of this row: the tree already counted the row at defaultHeight, so only
        // the difference is added, and counts and sums now include the row.
        if (Float.isNaN(old)) {
            counts[block]++;
            sums[block] += normalized;
            addBlock(block, (double) normalized - defaultHeight);
            addVisible(block, (normalized > 0 ? 1 : 0) - (defaultHeight > 0 ? 1 : 0));
        } else {
            // Row already overridden: sums and the tree move by the change from the old stored
            // value.
            double delta = (double) normalized - old;
            sums[block] += delta;
            addBlock(block, delta);
            addVisible(block, (normalized > 0 ? 1 : 0) - (old > 0 ? 1 : 0));
        }
        // A NaN old value was never counted here, because default rows are counted by
        // setDefaultHeight instead.
        positiveOverrides[block] += (normalized > 0 ? 1 : 0) - (Float.isNaN(old) || old <= 0 ? 0 : 1);
        heights[block][offset] = normalized;
    }

    /**
     * Clears both trees and re-adds each block, where the default rows contribute (blockRows -
     * counts) * default plus the stored sum; for example, a 256-row block with 2 overrides summing
     * 50 at default 20 gives 254 * 20 + 50 = 5130.
     */
    public void setDefaultHeight(float requested) {
        defaultHeight = visibleHeight(requested);
        Arrays.fill(tree, 0d);
        Arrays.fill(compensation, 0d);
        Arrays.fill(visibleTree, 0);
        for (int block = 0; block < heights.length; block++) {
            int blockRows = Math.min(BLOCK_SIZE, maxRows - block * BLOCK_SIZE);
            addBlock(block, (blockRows - counts[block]) * (double) defaultHeight + sums[block]);
            addVisible(block, positiveOverrides[block]
                    + (defaultHeight > 0 ? blockRows - counts[block] : 0));
        }
    }

    /**
     * The top offset of a row, clamped to [0, maxRows], so position(maxRows) is the total height;
     * it adds the tree prefix of whole blocks to a scan of the rows before it, e.g. row 300 adds
     * block 0 to rows 256 through 299.
     */
    public double position(int row) {
        int clamped = Math.max(0, Math.min(maxRows, row));
        int block = clamped / BLOCK_SIZE;
        int offset = clamped % BLOCK_SIZE;
        double result = blockPrefix(block);
        for (int i = 0; i < offset; i++) {
            result += height(block * BLOCK_SIZE + i);
        }
        return Math.max(0d, result);
    }

    /**
     * Returns the first row with positive height whose span contains offset, within upperBound
     * rows; returns the bound when offset is not finite or lies at or past position(bound).
     */
    public int rowAt(double offset, int upperBound) {
        int bound = Math.min(maxRows, upperBound);
        bound = Math.max(0, bound);
        int block = 0;
        double before = 0d;
        double target = Math.max(0d, offset);
        // A tolerance of 32 ulps of the target absorbs rounding differences between tree totals
        // and row-by-row sums.
        double epsilon = 32d * Math.ulp(target);
        if (!Double.isFinite(target) || target >= position(bound) - epsilon) {
            return bound;
        }
        // Fenwick binary descent takes each power-of-two step while the prefix stays within
        // target, ending at the number of whole blocks above the target.
        for (int step = Integer.highestOneBit(heights.length); step != 0; step >>= 1) {
            int next = block + step;
            if (next <= heights.length && before + tree[next] <= target + epsilon) {
                block = next;
                before += tree[next];
            }
        }
        int start = block * BLOCK_SIZE;
        // With default 20 and target 30, row 0 ends at 20 and row 1 at 40, so row 1 is returned; a
        // target exactly on a boundary goes to the row that starts there, and zero-height rows are
        // skipped.
        for (int row = start; row < bound && row < start + BLOCK_SIZE; row++) {
            float height = height(row);
            before += height;
            if (height > 0 && target < before - epsilon) return row;
        }
        // Nothing in this block matched, so the search continues with the first visible row of
        // later blocks.
        return nextVisible(Math.min(start + BLOCK_SIZE, bound), bound);
    }

    /**
     * Returns the first row at or after row that has positive height and lies below upperBound, or
     * the clamped bound if there is none.
     */
    public int nextVisible(int row, int upperBound) {
        int start = Math.max(0, row);
        int bound = Math.max(0, Math.min(maxRows, upperBound));
        int blockEnd = Math.min(bound, ((start / BLOCK_SIZE) + 1) * BLOCK_SIZE);
        for (int current = start; current < blockEnd; current++) {
            if (height(current) > 0) return current;
        }
        if (blockEnd >= bound) return bound;

        // Counts visible rows in all blocks up to and including the current one, so order
        // visibleBefore + 1 names the first visible row in a later block.
        int previousBlocks = blockEnd / BLOCK_SIZE;
        int visibleBefore = 0;
        for (int index = previousBlocks; index > 0; index -= index & -index) {
            visibleBefore += visibleTree[index];
        }
        // If no such row exists this returns heights.length, whose first row is past maxRows, so
        // the scan below is empty and bound is returned.
        int block = blockForVisibleOrder(visibleBefore + 1);
        for (int current = block * BLOCK_SIZE;
                current < bound && current < block * BLOCK_SIZE + BLOCK_SIZE;
                current++) {
            if (height(current) > 0) return current;
        }
        return bound;
    }

    /**
     * Returns the last row strictly before row with positive height, or -1 if there is none.
     */
    public int previousVisible(int row) {
        int start = Math.max(0, Math.min(maxRows, row));
        int blockStart = (start / BLOCK_SIZE) * BLOCK_SIZE;
        for (int current = start - 1; current >= blockStart; current--) {
            if (height(current) > 0) return current;
        }

        // Counts visible rows in blocks wholly before this one; the last of them, at order
        // visibleBefore, lies in the block found below.
        int blocks = blockStart / BLOCK_SIZE;
        int visibleBefore = 0;
        for (int index = blocks; index > 0; index -= index & -index) {
            visibleBefore += visibleTree[index];
        }
        if (visibleBefore == 0) return -1;

        int block = blockForVisibleOrder(visibleBefore);
        int blockBase = block * BLOCK_SIZE;
        for (int current = blockBase + BLOCK_SIZE - 1; current >= blockBase; current--) {
            if (height(current) > 0) return current;
        }
        return -1;
    }

    /**
     * NaN, infinite, zero and negative requests all become 0, which the queries treat as a hidden
     * row.
     */
    private static float visibleHeight(float requested) {
        return Float.isFinite(requested) && requested > 0f ? requested : 0f;
    }

    /**
     * Fenwick point update along the slot chain from one-based index block + 1, using a
     * Kahan-compensated add on each slot.
     */
    private void addBlock(int block, double value) {
        for (int index = block + 1; index < tree.length; index += index & -index) {
            double newValue = value - compensation[index];
            double summed = tree[index] + newValue;
            compensation[index] = (summed - tree[index]) - newValue;
            tree[index] = summed;
        }
    }

    private void addVisible(int block, int value) {
        for (int index = block + 1; index < visibleTree.length; index += index & -index) {
            visibleTree[index] += value;
        }
    }

    /**
     * Descends visibleTree to the zero-based block holding the order-th visible row, which equals
     * the number of leading blocks that together hold fewer than order visible rows.
     */
    private int blockForVisibleOrder(int order) {
        int index = 0;
        int found = 0;
        for (int step = Integer.highestOneBit(heights.length); step != 0; step >>= 1) {
            int next = index + step;
            if (next <= heights.length && found + visibleTree[next] < order) {
                index = next;
                found += visibleTree[next];
            }
        }
        return index;
    }

    /**
     * Sums tree over the first block blocks, giving the offset of row block * BLOCK_SIZE.
     */
    private double blockPrefix(int block) {
        double result = 0d;
        for (int index = block; index > 0; index -= index & -index) {
            result += tree[index];
        }
        return result;
    }
}

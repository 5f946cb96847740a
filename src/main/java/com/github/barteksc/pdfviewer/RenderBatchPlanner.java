/*
 * Groups rectangular render regions into batches, each covered by one bounding box small enough to
 * render as a single bitmap. Regions are validated first. Then each region not yet taken seeds a
 * batch in list order and absorbs later regions while the combined box stays within the per-side
 * limit, the pixel budget and a bound on wasted area. The result is an unmodifiable list of Batch
 * objects, each holding its box and its regions in original list order.
 */
package com.github.barteksc.pdfviewer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import unnamed.ArgumentErrors;

final class RenderBatchPlanner {

    /**
     * Per-side limit used by the three-argument plan overload.
     */
    static final int DEFAULT_MAX_DIMENSION = 4096;

    private RenderBatchPlanner() {
    }

    public static List<Batch> plan(List<Region> regions, long maxBitmapBytes, int bytesPerPixel) {
        return plan(regions, maxBitmapBytes, bytesPerPixel, DEFAULT_MAX_DIMENSION);
    }

    public static List<Batch> plan(
            List<Region> regions,
            long maxBitmapBytes,
            int bytesPerPixel,
            int maxBitmapDimension
    ) {
        if (regions == null
                || maxBitmapBytes <= 0
                || bytesPerPixel <= 0
                || maxBitmapDimension <= 0) {
            ArgumentErrors.fail("Invalid batch limits or region list");
            return null;
        }

        if (regions.isEmpty()) {
            return Collections.emptyList();
        }

        // Region indexes must be unique; a null region or a repeated index ends planning with a
        // failure.
        Set<Integer> seenIndexes = new HashSet<>();

        for (Region region : regions) {
            if (region == null || !seenIndexes.add(region.index)) {
                ArgumentErrors.fail("Null region or duplicate task index");
                return null;
            }
        }

        List<Batch> batches = new ArrayList<>();
        boolean[] consumed = new boolean[regions.size()];

        // Bound the virtual region by the worst-case allocation budget.
        long maxPixels = maxBitmapBytes / bytesPerPixel;

        // Each outer iteration emits exactly one batch. maxPixels is the byte budget divided by
        // bytes per pixel; e.g. 4,000,000 bytes at 4 bytes per pixel allows 1,000,000 pixels per
        // box.
        for (int firstIndex = 0; firstIndex < regions.size(); firstIndex++) {
            if (consumed[firstIndex]) {
                continue;
            }

            Region first = regions.get(firstIndex);

            // A fresh selection for each batch, while consumed persists across batches, so no
            // region lands in two batches.
            boolean[] selectedIndexes = new boolean[regions.size()];
            selectedIndexes[firstIndex] = true;
            consumed[firstIndex] = true;

            int left = first.left;
            int top = first.top;
            int right = first.left + first.width;
            int bottom = first.top + first.height;
            // selectedArea sums the areas of the chosen regions rather than measuring their union;
            // it is compared with the bounding-box area to judge wasted space.
            long selectedArea = first.area();

            // A seed that breaks the limits on its own is never merged and is emitted as a batch
            // by itself.
            if (first.width <= maxBitmapDimension
                    && first.height <= maxBitmapDimension
                    && selectedArea <= maxPixels
            ) {
                boolean merged;

                // Passes repeat until one merges nothing, because a grown box can make a candidate
                // that failed an earlier pass acceptable.
                do {
                    merged = false;

                    for (int candidateIndex = firstIndex + 1;
                         candidateIndex < regions.size();
                         candidateIndex++
                    ) {
                        if (consumed[candidateIndex]) {
                            continue;
                        }

                        Region candidate = regions.get(candidateIndex);

                        int candidateLeft = Math.min(left, candidate.left);
                        int candidateTop = Math.min(top, candidate.top);
                        int candidateRight = Math.max(right, candidate.left + candidate.width);
                        int candidateBottom = Math.max(bottom, candidate.top + candidate.height);

                        long candidateWidth = (long) candidateRight - candidateLeft;
                        long candidateHeight = (long) candidateBottom - candidateTop;
                        long candidateArea = candidateWidth * candidateHeight;

                        // Saturates at Long.MAX_VALUE instead of overflowing.
                        long candidateNormalizedArea =
                                selectedArea <= Long.MAX_VALUE - candidate.area()
                                        ? selectedArea + candidate.area()
                                        : Long.MAX_VALUE;

                        // The last test rejects a merge when the box's uncovered area exceeds the
                        // summed region area, that is, when the box would be more than twice the
                        // covered pixels. Two adjacent 100x100 regions give a 200x100 box of 20000
                        // with 20000 covered, so they merge. A 100x100 region at (300,300) would
                        // make a 400x400 box of 160000 against 20000 covered, so it is skipped.
                        if (candidateWidth > maxBitmapDimension
                                || candidateHeight > maxBitmapDimension
                                || candidateArea > maxPixels
                                || (candidateArea > candidateNormalizedArea
                                && candidateArea - candidateNormalizedArea
                                > candidateNormalizedArea)
                        ) {
                            continue;
                        }

                        selectedIndexes[candidateIndex] = true;
                        consumed[candidateIndex] = true;
                        merged = true;
                        left = candidateLeft;
                        top = candidateTop;
                        right = candidateRight;
                        bottom = candidateBottom;
                        selectedArea = candidateNormalizedArea;
                    }
                } while (merged);
            }

            List<Region> grouped = new ArrayList<>();

            // Collected by position from firstIndex onward, which keeps the batch's regions in
            // their original list order.
            for (int regionIndex = firstIndex; regionIndex < regions.size(); regionIndex++) {
                if (selectedIndexes[regionIndex]) {
                    grouped.add(regions.get(regionIndex));
                }
            }

            batches.add(
                    new Batch(
                            left,
                            top,
                            right - left,
                            bottom - top,
                            grouped
                    )
            );
        }

        return Collections.unmodifiableList(batches);
    }


    /**
     * One rectangle to render, identified by a caller-chosen index that must be unique within one
     * plan call.
     */
    public static final class Region {
        final int index;
        final int left;
        final int top;
        final int width;
        final int height;

        public Region(int index, int left, int top, int width, int height) {
            // Rejects negative positions, empty sizes and any region whose right or bottom edge
            // would overflow an int, which lets plan compute edges with int arithmetic.
            if (index < 0
                    || left < 0
                    || top < 0
                    || width <= 0
                    || height <= 0
                    || (long) left + width > Integer.MAX_VALUE
                    || (long) top + height > Integer.MAX_VALUE
            ) {
                ArgumentErrors.fail("Invalid render region");
                throw new AssertionError();
            }

            this.index = index;
            this.left = left;
            this.top = top;
            this.width = width;
            this.height = height;
        }

        private long area() {
            return (long) width * height;
        }
    }

    /**
     * Bounding box of a batch, in the same coordinates as its regions, plus a read-only copy of
     * the regions it covers.
     */
    public static final class Batch {
        final int left;
        final int top;
        final int width;
        final int height;
        final List<Region> regions;

        private Batch(int left, int top, int width, int height, List<Region> regions) {
            this.left = left;
            this.top = top;
            this.width = width;
            this.height = height;
            this.regions = Collections.unmodifiableList(new ArrayList<>(regions));
        }

        /**
         * True when the batch covers more than one region.
         */
        public boolean isMerged() {
            return regions.size() > 1;
        }
    }
}

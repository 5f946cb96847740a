/*
 * Turns the visible region of a page into a list of rectangular frames to render, each given in
 * pixels of a page-sized raster. plan checks the inputs, divides the budgets by scale, clips the
 * view to the page and turns it into page fractions. It then calls raster to place those fractions
 * on a pixel grid, shrinking the grid by binary search until the visible area fits the raster
 * budget. grid sizes frames in two ways, plan keeps the layout with fewer frames, and it walks
 * that layout row by row to build Frame objects that report their bounds as page fractions.
 */
package com.github.barteksc.pdfviewer;

import android.graphics.RectF;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Plans viewport-limited PDF rasterization.
 */
final class ViewportRenderPlanner {

    /**
     * Caps each page side at 1,048,576 units, so the ceiling of a side still fits an int and the
     * product of two raster sides, at most 2^40, fits a long.
     */
    static final int MAX_PAGE_DIMENSION = 1 << 20;
    static final int MAX_FRAMES = 64;

    private ViewportRenderPlanner() {
    }

    private static boolean finite(float value) {
        return !Float.isNaN(value) && !Float.isInfinite(value);
    }

    private static boolean finitePositive(float value) {
        return finite(value) && value > 0;
    }

    /**
     * Rasterized portion of a visible page.
     *
     * @see Frame
     */
    public static final class Raster {
        /**
         * Raster size and the visible rectangle inside it, in whole pixels; right and bottom are
         * exclusive, and the raster helper keeps right > left and bottom > top, so the area is at
         * least 1.
         */
        final int pageWidth;
        final int pageHeight;
        final int left;
        final int top;
        final int right;
        final int bottom;

        public Raster(int pageWidth, int pageHeight, int left, int top, int right, int bottom) {
            this.pageWidth = pageWidth;
            this.pageHeight = pageHeight;
            this.left = left;
            this.top = top;
            this.right = right;
            this.bottom = bottom;
        }

        /**
         * Widens to long before multiplying, because sides up to 2^20 can give a product beyond
         * the int range.
         */
        public long area() {
            return (long) (right - left) * (bottom - top);
        }
    }

    /**
     * One bounded rendering frame inside a {@link Raster}.
     *
     * @see Raster
     */
    public static final class Frame {
        final int pageWidth;
        final int pageHeight;
        final int left;
        final int top;
        final int width;
        final int height;

        private Frame(Raster raster, int left, int top, int width, int height) {
            this.pageWidth = raster.pageWidth;
            this.pageHeight = raster.pageHeight;
            this.left = left;
            this.top = top;
            this.width = width;
            this.height = height;
        }

        /**
         * Divides the pixel edges by the raster size to give page fractions; a frame at left 25
         * with width 51 on a raster 101 wide spans about 0.248 to 0.752.
         */
        public RectF normalizedBounds() {
            return new RectF(
                    (float) left / pageWidth,
                    (float) top / pageHeight,
                    (float) (left + width) / pageWidth,
                    (float) (top + height) / pageHeight);
        }
    }

    public static final class Grid {
        final int width;
        final int height;
        final long count;

        public Grid(int width, int height, long count) {
            this.width = width;
            this.height = height;
            this.count = count;
        }
    }

    /**
     * The side chosen first takes the smallest of its raster side, maxWidth and the whole budget,
     * and the other side gets at most budget divided by it, so width times height never exceeds
     * the budget and the division is never by zero. For a 1000 by 600 raster, budget 250000 and
     * maxWidth 512, fillWidth gives 512 by 488 frames, 2 by 2 = 4 of them, while the other order
     * gives 488 by 512 frames, 3 by 2 = 6.
     */
    private static Grid grid(int rasterWidth, int rasterHeight, long frameBudget, int maxWidth, boolean fillWidth) {
        int width, height;
        if (fillWidth) {
            width = (int) Math.min(Math.min(rasterWidth, maxWidth), frameBudget);
            height = (int) Math.min(Math.min(rasterHeight, maxWidth), frameBudget / width);
        } else {
            height = (int) Math.min(Math.min(rasterHeight, maxWidth), frameBudget);
            width = (int) Math.min(Math.min(rasterWidth, maxWidth), frameBudget / height);
        }

        // Ceiling division in long, so partial frames at the right and bottom edges are counted.
        long columns = (rasterWidth + width - 1L) / width;
        long rows = (rasterHeight + height - 1L) / height;
        return new Grid(width, height, columns * rows);
    }

    /**
     * Plans the frames needed to rasterize the visible portion of a page.
     *
     * @param pageWidth   page width.
     * @param pageHeight  page height.
     * @param viewBounds  visible region, stored as left, top, right and bottom.
     * @param frameBudget maximum budget for a frame.
     * @param rasterBudget maximum budget of the visible part of the page.
     * @param scale       divisor applied to both budgets.
     * @param maxWidth    maximum width and height of a frame.
     * @return frames covering the visible region, or an empty list when the request is invalid.
     */
    public static List<Frame> plan(
            float pageWidth,
            float pageHeight,
            RectF viewBounds,
            long frameBudget,
            long rasterBudget,
            int scale,
            int maxWidth) {
        if (!finitePositive(pageWidth)
                || !finitePositive(pageHeight)
                || pageWidth > MAX_PAGE_DIMENSION
                || pageHeight > MAX_PAGE_DIMENSION
                || viewBounds == null
                || !finite(viewBounds.left)
                || !finite(viewBounds.top)
                || !finite(viewBounds.right)
                || !finite(viewBounds.bottom)
                || frameBudget <= 0
                || rasterBudget <= 0
                || scale <= 0
                || maxWidth <= 0) {
            return Collections.emptyList();
        }

        // Integer division: a budget smaller than scale becomes 0, and the request is refused.
        long scaledFrameBudget = frameBudget / scale;
        long scaledRasterBudget = rasterBudget / scale;
        if (scaledFrameBudget == 0 || scaledRasterBudget == 0) {
            return Collections.emptyList();
        }

        // Clips the view to the page in page units; a view wholly off the page or of zero size
        // leaves right <= left or bottom <= top.
        double left = Math.max(0, viewBounds.left);
        double top = Math.max(0, viewBounds.top);
        double right = Math.min(pageWidth, viewBounds.right);
        double bottom = Math.min(pageHeight, viewBounds.bottom);
        if (right <= left || bottom <= top) {
            return Collections.emptyList();
        }

        double normalizedLeft = left / pageWidth;
        double normalizedTop = top / pageHeight;
        double normalizedRight = right / pageWidth;
        double normalizedBottom = bottom / pageHeight;

        Raster raster = raster(pageWidth, pageHeight, new double[]{normalizedLeft, normalizedTop, normalizedRight, normalizedBottom}, 1);
        if (raster.area() > scaledRasterBudget) {
            double minimumScale = 0;
            double maximumScale = 1;
            // Starts the search from scale 0, which raster turns into a 1 by 1 grid of area 1;
            // because scaledRasterBudget is at least 1, a fitting raster always exists.
            raster = raster(pageWidth, pageHeight, new double[]{normalizedLeft, normalizedTop, normalizedRight, normalizedBottom}, 0);
            // Forty halvings narrow the scale to within 2^-40 of the limit; each candidate that
            // fits becomes the result and raises the lower bound, so the last fitting scale tried
            // wins.
            for (int iteration = 0; iteration < 40; iteration++) {
                double middleScale = (minimumScale + maximumScale) / 2;
                Raster candidate = raster(pageWidth, pageHeight, new double[]{normalizedLeft, normalizedTop, normalizedRight, normalizedBottom}, middleScale);
                if (candidate.area() <= scaledRasterBudget) {
                    raster = candidate;
                    minimumScale = middleScale;
                } else {
                    maximumScale = middleScale;
                }
            }
        }

        int rasterWidth = raster.right - raster.left;
        int rasterHeight = raster.bottom - raster.top;
        Grid horizontal = grid(rasterWidth, rasterHeight, scaledFrameBudget, maxWidth, true);
        Grid vertical = grid(rasterWidth, rasterHeight, scaledFrameBudget, maxWidth, false);
        // Keeps the layout with fewer frames; on a tie the fill-width layout is used.
        Grid grid = horizontal.count <= vertical.count ? horizontal : vertical;
        if (grid.count > MAX_FRAMES) {
            return Collections.emptyList();
        }
        List<Frame> frames = new ArrayList<>((int) grid.count);
        // Steps through rows, then columns, by the frame size; the last row and column are clipped
        // to the raster edge, so the frames tile the rectangle without overlap.
        for (int tileTop = raster.top; tileTop < raster.bottom; tileTop += grid.height) {
            for (int tileLeft = raster.left; tileLeft < raster.right; tileLeft += grid.width) {
                frames.add(new Frame(raster,
                        tileLeft,
                        tileTop,
                        Math.min(grid.width, raster.right - tileLeft),
                        Math.min(grid.height, raster.bottom - tileTop)));
            }
        }
        return Collections.unmodifiableList(frames);
    }

    /**
     * inset scales the page to a pixel grid of at least 1 by 1; left and top are floored and kept
     * inside the grid, right and bottom are ceiled, capped at the grid, then pushed past left and
     * top so the rectangle is never empty. For a page 100.5 wide at inset 1 the grid is 101 wide,
     * and fractions 0.25 to 0.75 become columns 25 to 76.
     */
    private static Raster raster(float pageWidth, float pageHeight, double[] bounds, double inset) {
        int rasterWidth = Math.max(1, (int) Math.ceil(pageWidth * inset));
        int rasterHeight = Math.max(1, (int) Math.ceil(pageHeight * inset));
        int left = Math.min(rasterWidth - 1, (int) Math.floor(bounds[0] * rasterWidth));
        int top = Math.min(rasterHeight - 1, (int) Math.floor(bounds[1] * rasterHeight));
        int right = Math.min(rasterWidth, (int) Math.ceil(bounds[2] * rasterWidth));
        int bottom = Math.min(rasterHeight, (int) Math.ceil(bounds[3] * rasterHeight));
        return new Raster(rasterWidth,
                rasterHeight,
                left,
                top,
                Math.max(left + 1, right),
                Math.max(top + 1, bottom));
    }
}

/*
 * Turns character boxes into highlight rectangles. Each box is clipped to the page, then merged
 * with the previous box when both lie on the same line; only neighbours in input order merge.
 * Lines are then padded up and down by 10% of their height. Where two lines are adjacent, the
 * shared edges come from StringIndexHelper.lerp of the two lines' edges.
 */
package com.github.barteksc.pdfviewer;

import java.util.ArrayList;
import java.util.List;

import unnamed.StringIndexHelper;

final class SelectionHighlightGeometry {
    private SelectionHighlightGeometry() {}

    public static List<Box> build(List<Box> characters, float width, float height) {
        List<Box> quads = new ArrayList<>();
        // A non-finite or non-positive page size yields an empty list.
        if (!Float.isFinite(width) || !Float.isFinite(height) || width <= 0f
                || height <= 0f) {
            return quads;
        }
        for (Box raw : characters) {
            Box quad = clip(raw, width, height);
            if (quad == null) {
                continue;
            }
            // Only the last merged box is compared, so a box on a line seen earlier starts a new
            // entry.
            int last = quads.size() - 1;
            if (last >= 0 && sameLine(quads.get(last), quad)) {
                Box previous = quads.get(last);
                quads.set(last, new Box(Math.min(previous.left, quad.left),
                        Math.min(previous.top, quad.top),
                        Math.max(previous.right, quad.right),
                        Math.max(previous.bottom, quad.bottom)));
            } else {
                quads.add(quad);
            }
        }

        List<Box> highlights = new ArrayList<>(quads.size());
        for (int index = 0; index < quads.size(); index++) {
            Box quad = quads.get(index);
            // Padding applies only to horizontal boxes. For example, height 10 gives 1 unit above
            // and below, clamped to the page.
            float inset = quad.isHorizontal() ? quad.height() * 0.10f : 0f;
            float paintedTop = Math.max(0f, quad.top - inset);
            float paintedBottom = Math.min(height, quad.bottom + inset);
            // For an adjacent previous line, the padded top is replaced by StringIndexHelper.lerp
            // of this top and the previous bottom.
            if (index > 0 && adjacentLines(quads.get(index - 1), quad)) {
                float previousBottom = quads.get(index - 1).bottom;
                paintedTop = StringIndexHelper.lerp(quad.top, previousBottom, 0.5f, previousBottom);
            }
            // For an adjacent next line, the padded bottom is likewise replaced, using the next
            // top and this bottom.
            if (index + 1 < quads.size() && adjacentLines(quad, quads.get(index + 1))) {
                paintedBottom = StringIndexHelper.lerp(quads.get(index + 1).top, quad.bottom,
                        0.5f, quad.bottom);
            }
            highlights.add(new Box(quad.left, paintedTop, quad.right, paintedBottom));
        }
        return highlights;
    }

    /**
     * Returns null for a null box, any non-finite edge, or a box left with no area after clamping
     * to the page.
     */
    private static Box clip(Box quad, float width, float height) {
        if (quad == null || !Float.isFinite(quad.left)
                || !Float.isFinite(quad.top)
                || !Float.isFinite(quad.right)
                || !Float.isFinite(quad.bottom)) {
            return null;
        }
        float left = Math.max(0f, quad.left);
        float top = Math.max(0f, quad.top);
        float right = Math.min(width, quad.right);
        float bottom = Math.min(height, quad.bottom);
        if (right <= left || bottom <= top) {
            return null;
        }
        return new Box(left, top, right, bottom);
    }

    /**
     * For example, boxes spanning 0–10 and 1–11 vertically overlap by 9 (at least 5), their
     * centres differ by 1 (at most 5.5), and a horizontal gap of 5 is at most 12.5, so they merge.
     */
    private static boolean sameLine(Box first, Box second) {
        if (!first.isHorizontal() || !second.isHorizontal()) {
            return false;
        }
        float minHeight = Math.min(first.height(), second.height());
        float maxHeight = Math.max(first.height(), second.height());
        float overlap = Math.min(first.bottom, second.bottom)
                - Math.max(first.top, second.top);
        float gap = Math.max(first.left, second.left)
                - Math.min(first.right, second.right);
        return overlap >= minHeight * 0.5f
                && Math.abs(first.centerY() - second.centerY()) <= maxHeight * 0.5f
                && gap <= minHeight * 1.25f;
    }

    /**
     * The second box must start at or below the first's bottom, within twice the smaller height.
     * The heights must be within a factor of 2, and the boxes must overlap horizontally by at
     * least half the narrower width.
     */
    private static boolean adjacentLines(Box first, Box second) {
        if (!first.isHorizontal() || !second.isHorizontal()) {
            return false;
        }
        float gap = second.top - first.bottom;
        float minHeight = Math.min(first.height(), second.height());
        float maxHeight = Math.max(first.height(), second.height());
        float overlap = Math.min(first.right, second.right)
                - Math.max(first.left, second.left);
        return gap >= 0f && gap <= minHeight * 2f
                && maxHeight <= minHeight * 2f && overlap > 0f
                && overlap >= Math.min(first.width(), second.width()) * 0.5f;
    }

    public static final class Box {
        final float left;
        final float top;
        final float right;
        final float bottom;

        public Box(float left, float top, float right, float bottom) {
            this.left = left;
            this.top = top;
            this.right = right;
            this.bottom = bottom;
        }

        public float width() {
            return right - left;
        }

        public float height() {
            return bottom - top;
        }

        public float centerY() {
            return top + height() * 0.5f;
        }

        /**
         * A box counts as horizontal up to four times taller than wide: 2×8 counts, 2×9 does not.
         */
        public boolean isHorizontal() {
            return height() <= width() * 4f;
        }
    }
}

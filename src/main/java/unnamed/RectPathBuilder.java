/*
 * Turns a list of rectangles into one Path of clockwise rectangles, stored with its bounds in the
 * reused path and bounds fields. Rectangles are clamped to the page, joined with the previous kept
 * one when their vertical spans largely overlap and the horizontal gap is small, and then
 * stretched vertically. If width or height is not a positive finite number, nothing is kept and
 * the path ends up empty.
 */
package unnamed;

import android.graphics.Path;
import android.graphics.RectF;

import java.util.ArrayList;

/**
 * Builds a path from rectangles, merging neighbours on the same line and
 * padding each one vertically.
 */
public final class RectPathBuilder {
    public final Path path = new Path();
    /**
     * Receives the computed bounds of path after each buildPath call. Both fields are overwritten
     * in place, so readers see only the latest build.
     */
    public final RectF bounds = new RectF();

    public final void buildPath(ArrayList<RectF> rects, float width, float height) {
        ArrayList<Bounds> panels = new ArrayList<>(rects.size());
        for (int i = 0; i < rects.size(); i++) {
            RectF panelRect = rects.get(i);
            if (panelRect != null) {
                panels.add(new Bounds(panelRect.left, panelRect.top, panelRect.right, panelRect.bottom));
            }
        }
        Path $this$path = path;
        // rewind drops the previous call's rectangles. WINDING fill keeps overlapping clockwise
        // rectangles filled as one shape.
        $this$path.rewind();
        $this$path.setFillType(Path.FillType.WINDING);

        float pageWidth = width;
        float pageHeight = height;
        ArrayList<Bounds> sanitized = new ArrayList<>();
        if (Float.isFinite(pageWidth) && Float.isFinite(pageHeight) && pageWidth > 0 && pageHeight > 0) {
            for (Bounds raw : panels) {
                Bounds p1;

                if (raw == null) {
                    p1 = null;
                } else {
                    float bottom = raw.bottom;
                    float right = raw.right;
                    float top = raw.top;
                    float left = raw.left;
                    if (!Float.isFinite(left) || !Float.isFinite(top) || !Float.isFinite(right) || !Float.isFinite(bottom)) {
                        p1 = null;
                    } else {
                        // Clamping keeps each rectangle inside the page, and one left empty is
                        // dropped. On a 100x100 page, (-10,5,50,20) becomes (0,5,50,20).
                        // (120,0,150,10) clamps to a right of 100, which is below its left of 120,
                        // so it is skipped.
                        float safeLeft = Math.max(0.0f, left);
                        float safeTop = Math.max(0.0f, top);
                        float safeRight = Math.min(pageWidth, right);
                        float safeBottom = Math.min(pageHeight, bottom);
                        if (safeRight <= safeLeft || safeBottom <= safeTop) {
                            p1 = null;
                        } else {
                            p1 = new Bounds(safeLeft, safeTop, safeRight, safeBottom);
                        }
                    }
                }

                if (p1 == null) continue;

                float seedTop = p1.top;
                float seedRight = p1.right;
                float seedLeft = p1.left;
                float seedBottom = p1.bottom;

                // Only the last kept rectangle can be merged into, so input order decides which
                // neighbours can join.
                int lastIndex = sanitized.size() - 1;
                if (lastIndex >= 0) {
                    Bounds candidate = sanitized.get(lastIndex);
                    boolean canMerge1 = candidate.isUsable();
                    float candidateTop = candidate.top;
                    float candidateBottom = candidate.bottom;
                    float candidateLeft = candidate.left;
                    float candidateRight = candidate.right;
                    boolean canMerge = canMerge1 && p1.isUsable();
                    if (canMerge) {
                        float smallerHeight = Math.min(candidate.height(), p1.height());
                        float largerHeight = Math.max(candidate.height(), p1.height());
                        float verticalOverlap = Math.min(candidateBottom, seedBottom) - Math.max(candidateTop, seedTop);
                        float horizontalGap = Math.max(candidateLeft, seedLeft) - Math.min(candidateRight, seedRight);
                        // A merge needs vertical overlap of at least half the smaller height,
                        // centres at most half the larger height apart, and a horizontal gap of at
                        // most 1.25 times the smaller height. With both height() values 10,
                        // (0,0,40,10) then (45,1,80,11) gives overlap 9, centre offset 1 and gap
                        // 5, so they become (0,0,80,11). That merged rectangle can absorb further
                        // ones.
                        if (verticalOverlap >= smallerHeight * 0.5f && Math.abs(candidate.height() * 0.5f + candidateTop - (p1.height() * 0.5f + seedTop)) <= largerHeight * 0.5f && horizontalGap <= smallerHeight * 1.25f) {
                            Bounds mergedPanel = sanitized.get(lastIndex);
                            sanitized.set(lastIndex, new Bounds(Math.min(mergedPanel.left, seedLeft), Math.min(mergedPanel.top, seedTop), Math.max(mergedPanel.right, seedRight), Math.max(mergedPanel.bottom, seedBottom)));
                            continue;
                        }
                    }
                }

                sanitized.add(p1);
            }

            ArrayList<Bounds> bleedAdjusted = new ArrayList<>(sanitized.size());
            for (int i = 0; i < sanitized.size(); i++) {
                Bounds panel = sanitized.get(i);
                // By default each edge moves out by a tenth of height() and is clamped to the
                // page, so a panel with height() 20 grows by 2 above and 2 below.
                float heightBleed = panel.isUsable() ? panel.height() * 0.1f : 0.0f;
                float bleedTop = Math.max(0.0f, panel.top - heightBleed);
                float bleedBottom = Math.min(pageHeight, panel.bottom + heightBleed);
                // Adjacency is tested on the unstretched neighbours. An adjacent side takes its
                // edge from StringIndexHelper.lerp with factor 0.5 instead of the tenth, and the
                // page clamp is not applied to that edge.
                if (i > 0 && BoundsUtils.areAdjacent(sanitized.get(i - 1), panel)) {
                    float previousBottom = sanitized.get(i - 1).bottom;
                    bleedTop = StringIndexHelper.lerp(panel.top, previousBottom, 0.5f, previousBottom);
                }
                if (i + 1 < sanitized.size() && BoundsUtils.areAdjacent(panel, sanitized.get(i + 1))) {
                    Bounds next = sanitized.get(i + 1);
                    float nextTop = next.top;
                    float currentBottom = panel.bottom;
                    float nextBottom = StringIndexHelper.lerp(nextTop, currentBottom, 0.5f, currentBottom);
                    bleedBottom = nextBottom;
                }
                bleedAdjusted.add(new Bounds(panel.left, bleedTop, panel.right, bleedBottom));
            }
            sanitized = bleedAdjusted;
        }

        for (Bounds panel : sanitized) {
            $this$path.addRect(panel.left, panel.top, panel.right, panel.bottom, Path.Direction.CW);
        }
        $this$path.computeBounds(bounds, true);
    }
}

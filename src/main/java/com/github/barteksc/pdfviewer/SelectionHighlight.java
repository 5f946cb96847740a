/*
 * Keeps the selection highlight as one Path in page units and draws it scaled and offset. update
 * turns character rectangles into merged boxes and caches their bounds, and draw uses those bounds
 * to skip off-screen work.
 */
package com.github.barteksc.pdfviewer;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

import java.util.ArrayList;
import java.util.List;

final class SelectionHighlight {
    private final Path path = new Path();
    private final RectF bounds = new RectF();

    public void update(List<RectF> characters, float width, float height) {
        List<SelectionHighlightGeometry.Box> source = new ArrayList<>(
                characters.size());
        for (int index = 0; index < characters.size(); index++) {
            RectF character = characters.get(index);
            // Null character entries are skipped.
            if (character != null) {
                source.add(new SelectionHighlightGeometry.Box(character.left,
                        character.top, character.right, character.bottom));
            }
        }
        // The path is rewound for reuse. Winding fill keeps overlapping boxes painted, where
        // even-odd fill would cut holes in them.
        path.rewind();
        path.setFillType(Path.FillType.WINDING);
        for (SelectionHighlightGeometry.Box box : SelectionHighlightGeometry
                .build(source, width, height)) {
            path.addRect(box.left, box.top, box.right, box.bottom,
                    Path.Direction.CW);
        }
        path.computeBounds(bounds, true);
    }

    public void draw(Canvas canvas, Paint paint, float zoom, float deltaX, float deltaY) {
        // Nothing is drawn for an empty path or a zoom that is non-finite, zero or negative.
        if (path.isEmpty() || !Float.isFinite(zoom) || zoom <= 0f) {
            return;
        }
        // The bounds get the same transform as the canvas below; for example, bounds.left 10 at
        // zoom 2 with deltaX 5 gives 25.
        float left = deltaX + bounds.left * zoom;
        float top = deltaY + bounds.top * zoom;
        float right = deltaX + bounds.right * zoom;
        float bottom = deltaY + bounds.bottom * zoom;
        if (canvas.quickReject(left, top, right, bottom, Canvas.EdgeType.BW)) {
            return;
        }
        // Save and restore keep the translate and scale from leaking into later drawing.
        int save = canvas.save();
        canvas.translate(deltaX, deltaY);
        canvas.scale(zoom, zoom);
        canvas.drawPath(path, paint);
        canvas.restoreToCount(save);
    }
}

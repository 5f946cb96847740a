/*
 * Computes once, at construction, a scale from a PageTile. It takes the smaller of the
 * bitmap-to-bounds ratios on the two axes and otherwise falls back to the tile's fallbackScale.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.RectF;

public final class ScaleFactor {
    public final PageTile request;
    public final double scale;
    public boolean initialized;

    public ScaleFactor(PageTile request) {
        this.request = request;
        Bitmap bitmap = request.bitmap;
        RectF bounds = request.bounds;
        double parsedScale;
        // Falls back when the bitmap is missing or recycled, or the bounds are missing or have a
        // non-positive side. Example: a 400x300 bitmap in 200x100 bounds gives min(2.0, 3.0) =
        // 2.0.
        if (bitmap != null && !bitmap.isRecycled() && bounds != null && !(bounds.width() <= 0f) && !(bounds.height() <= 0f)) {
            double scaleX = (double) bitmap.getWidth() / bounds.width();
            double scaleY = (double) bitmap.getHeight() / bounds.height();
            parsedScale = Math.min(scaleX, scaleY);
        } else {
            parsedScale = request.fallbackScale;
        }
        scale = parsedScale;
    }
}

// One rendered tile of a page: its bitmap, its page-relative bounds and the scale it was drawn at.
package unnamed;

import android.graphics.Bitmap;
import android.graphics.RectF;

public final class PageTile {
    public Bitmap bitmap;
    public RectF bounds;
    public float scale;
    // Used when the bitmap or bounds give no scale.
    public double fallbackScale;
}

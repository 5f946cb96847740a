// The metafile renderer's current drawing state: pen, brush, current point, polygon fill mode and clip rectangle.
package unnamed;

import android.graphics.RectF;

public final class DrawState {
    public PenStyle pen;
    public PenStyle brush;
    public float x;
    public float y;
    public int fillMode;
    public RectF clip;
}

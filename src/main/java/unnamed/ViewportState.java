/*
 * Immutable snapshot of a viewer's page index, offsets, zoom, bounds and display options, all set
 * once in the constructor.
 */
package unnamed;

import android.graphics.RectF;

public final class ViewportState {
    public final int pageIndex;
    public final float offsetX;
    public final float offsetY;
    public final RectF bounds;
    public final boolean fitWidth;
    public final int spacing;
    public final boolean autoSpin;
    public final boolean nightMode;
    public final boolean doubleTap;
    public final int scrollMode;
    public final float zoom;

    public ViewportState(float offsetX, float offsetY, RectF bounds, int pageIndex, boolean fitWidth, int spacing, boolean autoSpin, boolean nightMode, boolean doubleTap, int scrollMode, float zoom) {
        this.pageIndex = pageIndex;
        this.offsetX = offsetX;
        this.offsetY = offsetY;
        // The rectangle is copied, so later changes to the caller's RectF do not alter this
        // snapshot.
        this.bounds = new RectF(bounds);
        this.fitWidth = fitWidth;
        this.spacing = spacing;
        this.autoSpin = autoSpin;
        this.nightMode = nightMode;
        this.doubleTap = doubleTap;
        this.scrollMode = scrollMode;
        this.zoom = zoom;
    }
}

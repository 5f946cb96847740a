package unnamed;

import android.graphics.RectF;

/**
 * Snapshot of the scale and focal point of a zoomable view.
 */
public final class FocusPoint {
    public final float scale;
    public final float focusX, focusY; // Focus point as a fraction of the image width and height (0.0 to 1.0)

    public FocusPoint(float scale, float focusX, float focusY) {
        this.scale = scale;
        this.focusX = focusX;
        this.focusY = focusY;
    }

    /**
     * @param v The ZoomableView to snapshot.
     * @return A new FocusPoint representing the current state.
     */
    public static FocusPoint fromViewState(ZoomableView v) {
        RectF displayRect = v.getDisplayRect();
        float relX = 0.5f;
        float relY = 0.5f;

        if (displayRect != null && !(displayRect.width() <= 0.0F)) {
            float viewCenterX = v.getWidth() / 2.0F;
            // View center relative to the displayed image
            relX = (viewCenterX - displayRect.left) / displayRect.width();
        }

        if (displayRect != null && !(displayRect.height() <= 0.0F)) {
            float viewCenterY = v.getHeight() / 2.0F;
            relY = (viewCenterY - displayRect.top) / displayRect.height();
        }

        // Clamp values between 0 and 1
        relX = Math.max(0.0f, Math.min(1.0f, relX));
        relY = Math.max(0.0f, Math.min(1.0f, relY));
        return new FocusPoint(v.getScale(), relX, relY);
    }
}

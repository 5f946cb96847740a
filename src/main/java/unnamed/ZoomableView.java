// An image view the reader can zoom and pan (comic pages); the gestures and matrices live in its attacher.
package unnamed;

import android.content.Context;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

import androidx.appcompat.widget.AppCompatImageView;

public class ZoomableView extends AppCompatImageView {
    public final ZoomAttacher attacher;

    public ZoomableView(Context context, int defStyleAttr) {
        super(context, null, defStyleAttr);
        attacher = new ZoomAttacher(this);
        super.setScaleType(ScaleType.MATRIX);
    }

    @Override
    public void setScaleType(ScaleType scaleType) {
        // The attacher fits the page itself (centred); the view always draws through its matrix.
        super.setScaleType(ScaleType.MATRIX);
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        if (attacher != null) attacher.update();
    }

    @Override
    protected boolean setFrame(int l, int t, int r, int b) {
        boolean changed = super.setFrame(l, t, r, b);
        if (changed && attacher != null) attacher.update();
        return changed;
    }

    public void setAllowParentInterceptOnEdge(boolean allow) {
        attacher.allowParentInterceptOnEdge = allow;
    }

    public float getScale() {
        return attacher.getScale();
    }

    public float getMinimumScale() {
        return attacher.minScale;
    }

    public float getMaximumScale() {
        return attacher.maxScale;
    }

    public RectF getDisplayRect() {
        return attacher.getDisplayRect();
    }
}

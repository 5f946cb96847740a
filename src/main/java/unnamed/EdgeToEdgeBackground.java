/*
 * Wraps the view's existing background. The constructor installs this drawable as the view's
 * background and listens for layout changes, which resize its bounds to the view. applyInsets
 * stores the system-bar insets and swaps the view between this drawable and the original
 * background. draw paints the original first, then a band of the paint colour along each edge,
 * each as thick as the matching inset.
 */
package unnamed;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.core.graphics.Insets;

// Paints the content's background colour under the system bars (the inset bands around the
// padded content), so that edge-to-edge screens show no gap there; it follows the view's size.
public final class EdgeToEdgeBackground extends Drawable implements View.OnLayoutChangeListener {
    public final View view;
    public final Paint paint = new Paint();
    public Insets insets = Insets.NONE;
    private final Drawable original;

    public EdgeToEdgeBackground(View view, int color) {
        this.view = view;
        this.original = view.getBackground();
        paint.setColor(color);
        view.setBackground(this);
        view.addOnLayoutChangeListener(this);
    }

    public void applyInsets(Insets insets) {
        // Null counts as no insets, so draw never reads a null field.
        this.insets = insets == null ? Insets.NONE : insets;
        // Empty insets hand the view its own background back.
        if (this.insets.equals(Insets.NONE) && view.getBackground() == this) view.setBackground(original);
        else if (!this.insets.equals(Insets.NONE) && view.getBackground() == original) view.setBackground(this);
        invalidateSelf();
    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        // Bounds are in the view's own coordinates: a view laid out from 100 to 500 horizontally
        // gets bounds from 0 to 400.
        setBounds(0, 0, right - left, bottom - top);
        invalidateSelf();
    }

    @Override
    public void draw(Canvas canvas) {
        // The wrapped background is drawn at the same bounds first so the bands sit on top of it;
        // a view with no background gets only the bands.
        if (original != null) {
            original.setBounds(getBounds());
            original.draw(canvas);
        }
        Rect b = getBounds();
        canvas.drawRect(b.left, b.top, b.right, b.top + insets.top, paint);
        canvas.drawRect(b.left, b.bottom - insets.bottom, b.right, b.bottom, paint);
        // The left and right bands span the full height and overlap the top and bottom bands at
        // the corners. With top 24 and bottom 48 on bounds 2000 high, the horizontal bands cover
        // rows 0 to 24 and 1952 to 2000.
        canvas.drawRect(b.left, b.top, b.left + insets.left, b.bottom, paint);
        canvas.drawRect(b.right - insets.right, b.top, b.right, b.bottom, paint);
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}

// Pinch, double-tap and drag zoom for an ImageView: a fit-centre base matrix with the user's zoom and pan (zoomMatrix) on top.
package unnamed;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewParent;
import android.widget.ImageView;

/**
 * Registers itself as the view's touch listener in its constructor. baseMatrix is set only in
 * update, so update must be called once the view is laid out and again after each drawable or size
 * change. setImageMatrix has a visible effect only with ScaleType.MATRIX.
 */
public final class ZoomAttacher implements View.OnTouchListener {
    public final ImageView imageView;
    public final Matrix baseMatrix = new Matrix();
    public final Matrix zoomMatrix = new Matrix();
    public final Matrix drawMatrix = new Matrix();
    public final RectF displayRect = new RectF();
    /**
     * Scratch array reused by getScale to read zoomMatrix.
     */
    public final float[] values = new float[9];
    public float minScale = 1f;
    /**
     * Double-tap target: below it the image zooms to it, otherwise back to minScale.
     */
    public float midScale = 2.5f;
    public float maxScale = 5f;
    public boolean allowParentInterceptOnEdge = true;
    public final ScaleGestureDetector scaleDetector;
    public final GestureDetector gestureDetector;

    public ZoomAttacher(ImageView imageView) {
        this.imageView = imageView;
        imageView.setOnTouchListener(this);
        scaleDetector = new ScaleGestureDetector(imageView.getContext(), new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float factor = detector.getScaleFactor();
                float scale = getScale();
                // A NaN or infinite factor is ignored, leaving the matrix unchanged.
                if (Float.isNaN(factor) || Float.isInfinite(factor)) return false;
                // The pinch may go past the limits only as far as the limits themselves.
                factor = Math.max(minScale / scale, Math.min(maxScale / scale, factor));
                // Scaling about the pinch focus keeps the point under the fingers fixed.
                zoomMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                applyMatrix();
                return true;
            }
        });
        gestureDetector = new GestureDetector(imageView.getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                if (scaleDetector.isInProgress()) return false;
                // dx is positive when the finger moves left, so the image is moved by the negated
                // distance.
                zoomMatrix.postTranslate(-dx, -dy);
                applyMatrix();
                // At an edge the parent (a pager) may take the drag over.
                RectF rect = getDisplayRect();
                ViewParent parent = imageView.getParent();
                if (parent != null && allowParentInterceptOnEdge && rect != null
                        && (rect.left >= 0 && dx < 0 || rect.right <= imageView.getWidth() && dx > 0)) {
                    parent.requestDisallowInterceptTouchEvent(false);
                }
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                float scale = getScale();
                // Scale 1 goes to 2.5; scale 2.5 or 4 goes back to 1.
                setScale(scale < midScale ? midScale : minScale, e.getX(), e.getY(), true);
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                // A confirmed single tap is passed on as the view's click, so click listeners
                // still work.
                return imageView.performClick();
            }
        });
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Without a drawable, touches are left to the view.
        if (imageView.getDrawable() == null) return false;
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN && v.getParent() != null) {
            // Claims the gesture from parents on touch down, and onScroll hands it back at an
            // edge.
            v.getParent().requestDisallowInterceptTouchEvent(true);
        }
        boolean handled = scaleDetector.onTouchEvent(event);
        handled |= gestureDetector.onTouchEvent(event);
        // Staying true during a pinch keeps the rest of the gesture's events coming here.
        return handled || scaleDetector.isInProgress();
    }

    /** The zoom relative to the fitted image (1 = fitted). */
    public float getScale() {
        zoomMatrix.getValues(values);
        // Reads only zoomMatrix, so 1 means the fitted size. Hypot of scale x and skew y stays
        // correct even with rotation.
        return (float) Math.hypot(values[Matrix.MSCALE_X], values[Matrix.MSKEW_Y]);
    }

    /** Zooms to scale around (focalX, focalY); the change is applied at once. */
    public void setScale(float scale, float focalX, float focalY, boolean animate) {
        scale = Math.max(minScale, Math.min(maxScale, scale));
        // factor is relative to the current zoom: from 2 to a target of 5 gives 2.5.
        float factor = scale / getScale();
        zoomMatrix.postScale(factor, factor, focalX, focalY);
        applyMatrix();
    }

    /** The drawable's bounds on screen, or null without a drawable. */
    public RectF getDisplayRect() {
        Drawable drawable = imageView.getDrawable();
        if (drawable == null) return null;
        // The drawable's intrinsic bounds are mapped through the fit matrix and then the zoom,
        // giving screen coordinates.
        displayRect.set(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        drawMatrix.set(baseMatrix);
        drawMatrix.postConcat(zoomMatrix);
        drawMatrix.mapRect(displayRect);
        return displayRect;
    }

    /** Keeps the image on screen (centred where smaller than the view) and shows the matrix. */
    public void applyMatrix() {
        RectF rect = getDisplayRect();
        if (rect == null) return;
        float width = imageView.getWidth();
        float height = imageView.getHeight();
        // An image narrower than the view is centred; a wider one has any gap at an edge closed.
        // With a view 1000 wide, a 600-wide image at left 100 moves by 100 to left 200, and a
        // 1500-wide image at left 50 moves by -50.
        float dx = rect.width() <= width ? (width - rect.width()) / 2f - rect.left
                : rect.left > 0 ? -rect.left : rect.right < width ? width - rect.right : 0;
        float dy = rect.height() <= height ? (height - rect.height()) / 2f - rect.top
                : rect.top > 0 ? -rect.top : rect.bottom < height ? height - rect.bottom : 0;
        // The correction is folded into zoomMatrix, so the next gesture starts from the corrected
        // position.
        zoomMatrix.postTranslate(dx, dy);
        drawMatrix.set(baseMatrix);
        drawMatrix.postConcat(zoomMatrix);
        imageView.setImageMatrix(drawMatrix);
    }

    /** Fits the drawable into the view again and drops the zoom (a new drawable or size). */
    public void update() {
        Drawable drawable = imageView.getDrawable();
        zoomMatrix.reset();
        baseMatrix.reset();
        // Padding is subtracted to get the area the image may fill.
        float width = imageView.getWidth() - imageView.getPaddingLeft() - imageView.getPaddingRight();
        float height = imageView.getHeight() - imageView.getPaddingTop() - imageView.getPaddingBottom();
        // With no drawable or an unmeasured view or image, the identity matrix is shown.
        if (drawable == null || width <= 0 || height <= 0 || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
            imageView.setImageMatrix(baseMatrix);
            return;
        }
        // CENTER keeps the aspect ratio, fits the whole image inside and centres it.
        baseMatrix.setRectToRect(new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight()),
                new RectF(0, 0, width, height), Matrix.ScaleToFit.CENTER);
        applyMatrix();
    }
}

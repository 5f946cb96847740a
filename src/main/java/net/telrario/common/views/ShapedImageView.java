/*
 * Image view that can clip itself to a rounded rectangle or to a shape with fully rounded ends,
 * and paint a ring-shaped border inside its edge. Shape mode, radius, stroke width and stroke
 * color come from XML attributes or the setters. Each change marks the paths dirty, and
 * updatePaths rebuilds them lazily from draw, onDraw and onLayout, only when they are dirty or the
 * size has changed. draw clips the whole view to clipPath in modes 1 and 2, and onDraw paints the
 * stroke ring over the image.
 */
package net.telrario.common.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import net.telrario.officereader.R;

import unnamed.ShapeExtension;

public class ShapedImageView extends AppCompatImageView {

    private static final int DEFAULT_STROKE_COLOR = 0x26000000;
    public final Path clipPath = new Path();
    public final Path strokePath = new Path();
    public final Path backgroundPath = new Path();

    public final RectF bounds = new RectF();
    public final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public int shapeMode;
    public float shapeRadius;
    public float strokeWidth;
    public int strokeColor = DEFAULT_STROKE_COLOR;
    /**
     * Together with pathsDirty, these form the cache check in updatePaths.
     */
    public int lastWidth = -1;
    public int lastHeight = -1;
    public boolean pathsDirty = true;

    public ShapedImageView(Context context) {
        this(context, null);
    }

    public ShapedImageView(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        // Without attributes the defaults stay: mode 0 with no clipping, no radius and no stroke.
        if (attrs == null) {
            return;
        }
        TypedArray styledAttributes = context.obtainStyledAttributes(attrs, R.styleable.ShapedImageView);
        try {
            shapeMode = styledAttributes.getInt(R.styleable.ShapedImageView_shape_mode, 0);
            // Negative dimensions from XML are clamped to 0.
            shapeRadius = Math.max(0.0f, styledAttributes.getDimension(R.styleable.ShapedImageView_round_radius, 0.0f));
            strokeWidth = Math.max(0.0f, styledAttributes.getDimension(R.styleable.ShapedImageView_stroke_width, 0.0f));
            strokeColor = styledAttributes.getColor(R.styleable.ShapedImageView_stroke_color, strokeColor);
        } finally {
            // Recycling in finally releases the array even if reading an attribute throws.
            styledAttributes.recycle();
        }
    }

    /**
     * Rebuilds the clip and stroke paths when the size or shape settings changed.
     */
    public final void updatePaths() {
        int width = getWidth();
        int height = getHeight();
        if (!pathsDirty && width == lastWidth && height == lastHeight) {
            return;
        }
        // The size is recorded before the zero-size check, so an unsized view keeps empty paths
        // until its size or settings change.
        pathsDirty = false;
        lastWidth = width;
        lastHeight = height;
        clipPath.rewind();
        strokePath.rewind();
        backgroundPath.rewind();
        if (width <= 0 || height <= 0) {
            return;
        }
        // The radius is capped at half the shorter side, and mode 2 always uses that cap. For
        // example, at 200x120 mode 2 gives 60, mode 1 with shapeRadius 80 also gives 60, and mode
        // 1 with shapeRadius 16 gives 16.
        float radius = Math.min(shapeMode == 2 ? Math.min(width, height) / 2.0f : shapeRadius, Math.min(width, height) / 2.0f);
        bounds.set(0.0f, 0.0f, width, height);
        clipPath.addRoundRect(bounds, radius, radius, Path.Direction.CW);
        if (strokeWidth > 0.0f) {
            // Outer and inset inner rounded rects form a ring with the even-odd rule.
            strokePath.setFillType(Path.FillType.EVEN_ODD);
            strokePath.addRoundRect(bounds, radius, radius, Path.Direction.CW);
            // The inset is capped at half the shorter side. The inner rect is added only if it
            // keeps a positive size; otherwise the whole shape is filled as stroke. The inner
            // radius shrinks by the inset, so a radius of 60 with a 4px stroke gives 56.
            float inset = Math.min(strokeWidth, Math.min(width, height) / 2.0f);
            bounds.inset(inset, inset);
            if (bounds.width() > 0.0f && bounds.height() > 0.0f) {
                strokePath.addRoundRect(bounds, Math.max(0.0f, radius - inset), Math.max(0.0f, radius - inset), Path.Direction.CW);
            }
        }
    }

    @Override
    public final void onDraw(Canvas canvas) {
        updatePaths();
        // The stroke is drawn after the image so it sits on top; in modes 1 and 2 it also falls
        // inside the clip set by draw.
        int checkpoint = canvas.save();
        super.onDraw(canvas);
        if (strokeWidth > 0.0f) {
            strokePaint.setColor(strokeColor);
            canvas.drawPath(strokePath, strokePaint);
        }
        canvas.restoreToCount(checkpoint);
    }

    @Override
    public final void draw(Canvas canvas) {
        updatePaths();
        // Clipping in draw rather than onDraw also clips the background and foreground. Restoring
        // in finally keeps the canvas balanced even if drawing throws.
        if (shapeMode == 1 || shapeMode == 2) {
            int checkpoint = canvas.save();
            try {
                canvas.clipPath(clipPath);
                super.draw(canvas);
            } finally {
                canvas.restoreToCount(checkpoint);
            }
            return;
        }
        super.draw(canvas);
    }

    @Override
    public final void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        updatePaths();
    }

    /**
     * The paths are rebuilt and the view redrawn only when the mode differs from the current one.
     */
    public void setShapeMode(int mode) {
        float radius = Math.max(0.0f, shapeRadius);
        if (shapeMode != mode || shapeRadius != radius) {
            shapeMode = mode;
            shapeRadius = radius;
            pathsDirty = true;
            invalidate();
        }
    }

    public void setShapeRadius(float radius) {
        int mode = shapeMode;
        // A negative radius is stored as 0; for example, -5 becomes 0, and if 0 is already set
        // nothing happens.
        radius = Math.max(0.0f, radius);
        if (shapeMode != mode || shapeRadius != radius) {
            shapeMode = mode;
            shapeRadius = radius;
            pathsDirty = true;
            invalidate();
        }
    }

    public void setStrokeWidth(float width) {
        int color = strokeColor;
        // A negative width is stored as 0, which turns the stroke off in both updatePaths and
        // onDraw.
        width = Math.max(0.0f, width);
        if (strokeWidth != width) {
            strokeWidth = width;
            pathsDirty = true;
            invalidate();
        }
        if (strokeColor != color) {
            strokeColor = color;
            invalidate();
        }
    }

    public void setStrokeColor(int color) {
        float width = Math.max(0.0f, strokeWidth);
        if (strokeWidth != width) {
            strokeWidth = width;
            pathsDirty = true;
            invalidate();
        }
        // A color change alone only redraws, because onDraw applies the color to the paint.
        if (strokeColor != color) {
            strokeColor = color;
            invalidate();
        }
    }

    public void setExtension(ShapeExtension extension) {
        // The extension argument is not stored; the call only forces a path rebuild and a redraw.
        pathsDirty = true;
        invalidate();
    }

}

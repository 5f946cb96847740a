/*
 * An image view with two display modes. In plain mode it draws its drawable through the
 * superclass, using the padding from layout and CENTER_INSIDE scaling. Thumbnail mode is entered
 * through setImageBitmap or setThumbnailDrawable. In that mode it fills a rounded matte,
 * center-crops the image inside a slightly smaller rounded clip, and strokes a thin border on top.
 * onSizeChanged precomputes the bounds and clip path that onDraw needs for thumbnail mode. The
 * other image setters call resetState to return to plain mode before handing the image to the
 * superclass.
 */
package net.telrario.officereader.ui.views;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatImageView;

import net.telrario.officereader.R;

public class DocumentThumbnailView extends AppCompatImageView {

    public final Path clipPath = new Path();
    public final RectF viewBounds = new RectF();
    public final RectF contentBounds = new RectF();
    public final RectF borderBounds = new RectF();
    public final Paint mattePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final boolean thumbnailEnabled;
    public final int defaultPaddingLeft;
    public final int defaultPaddingTop;
    public final int defaultPaddingRight;
    public final int defaultPaddingBottom;
    public final float cornerRadius;
    public final float borderWidth;
    public final float clipInset;
    public final int thumbnailPadding;
    public boolean showingThumbnail;

    public DocumentThumbnailView(Context context) {
        this(context, null);
    }

    public DocumentThumbnailView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DocumentThumbnailView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        float density = getResources().getDisplayMetrics().density;
        cornerRadius = 6f * density;
        borderWidth = density * 0.5f;
        // The clip sits just inside the border stroke. At density 2, borderWidth is 1px, clipInset
        // is 1 + 0.8 = 1.8px and cornerRadius is 12px.
        clipInset = borderWidth + (0.4f * density);
        // The cast truncates, so at density 2 the thumbnail padding is 1px, not 1.8px.
        thumbnailPadding = (int) clipInset;

        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(borderWidth);
        borderPaint.setColor(getContext().getColor(R.color.document_thumbnail_border));
        mattePaint.setColor(getContext().getColor(R.color.document_thumbnail_matte));

        // The layout padding is captured before resetState runs, so that resetState can restore it
        // after thumbnail mode overwrites it.
        defaultPaddingLeft = getPaddingLeft();
        defaultPaddingTop = getPaddingTop();
        defaultPaddingRight = getPaddingRight();
        defaultPaddingBottom = getPaddingBottom();

        // The field reads false until this assignment. Any image setter reached from the
        // superclass constructor therefore goes straight to the superclass and skips resetState,
        // which would use the padding fields.
        thumbnailEnabled = true;
        resetState();
    }

    public final void resetState() {
        showingThumbnail = false;
        setBackground(null);
        setPadding(defaultPaddingLeft, defaultPaddingTop, defaultPaddingRight, defaultPaddingBottom);
        setScaleType(ImageView.ScaleType.CENTER_INSIDE);
    }

    public boolean isShowingThumbnail() {
        return showingThumbnail;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Both colors are re-read so that configuration-qualified color resources follow the new
        // configuration.
        borderPaint.setColor(getContext().getColor(R.color.document_thumbnail_border));
        mattePaint.setColor(getContext().getColor(R.color.document_thumbnail_matte));
        invalidate();
    }

    @Override
    public void onDraw(Canvas canvas) {
        if (!showingThumbnail) {
            super.onDraw(canvas);
            return;
        }

        // Drawing order matters: matte first, then the clipped image over it, then the border last
        // so the image cannot cover it. The save/restore pair stops the clip from affecting the
        // border.
        canvas.drawRoundRect(viewBounds, cornerRadius, cornerRadius, mattePaint);
        int checkpoint = canvas.save();
        canvas.clipPath(clipPath);
        super.onDraw(canvas);
        canvas.restoreToCount(checkpoint);

        // The stroke is centered on the rectangle edge, so the radius shrinks by half a stroke to
        // keep the outer edge on cornerRadius. For example, 12 - 0.5 = 11.5px at density 2. The
        // value is floored at 0.
        float borderRadius = Math.max(0f, cornerRadius - (borderWidth / 2f));
        canvas.drawRoundRect(borderBounds, borderRadius, borderRadius, borderPaint);
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // onDraw reads these shapes without recomputing them, so they must be rebuilt here
        // whenever the size changes.
        viewBounds.set(0f, 0f, w, h);
        float borderInset = borderWidth / 2f;
        // Half a stroke of inset keeps the whole border stroke inside the view.
        borderBounds.set(borderInset, borderInset, w - borderInset, h - borderInset);
        contentBounds.set(clipInset, clipInset, w - clipInset, h - clipInset);
        // rewind empties the old path so the rounded rectangle is not added twice.
        clipPath.rewind();
        // The clip radius shrinks by the inset so its curve stays concentric with the outer
        // corner. At density 2 that gives 12 - 1.8 = 10.2px.
        float contentRadius = Math.max(0f, cornerRadius - clipInset);
        clipPath.addRoundRect(contentBounds, contentRadius, contentRadius, Path.Direction.CW);
    }

    @Override
    public void setImageBitmap(Bitmap bitmap) {
        if (!thumbnailEnabled) {
            super.setImageBitmap(bitmap);
            return;
        }

        // A non-null bitmap always goes into thumbnail mode. A null bitmap ends in
        // setImageDrawable(null), which resets to plain mode.
        setThumbnailDrawable(bitmap == null ? null : new BitmapDrawable(getResources(), bitmap));
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        // The only case that skips the reset is thumbnail mode already on with the same non-null
        // drawable passed again. Re-assigning the current thumbnail therefore keeps its padding
        // and cropping.
        if (thumbnailEnabled && (!showingThumbnail || drawable == null || drawable != getDrawable())) {
            resetState();
        }
        super.setImageDrawable(drawable);
    }

    @Override
    public void setImageResource(int resId) {
        if (thumbnailEnabled) {
            resetState();
        }
        super.setImageResource(resId);
    }

    @Override
    public void setImageURI(Uri uri) {
        if (thumbnailEnabled) {
            // A null URI clears the image through the drawable setter, which also resets to plain
            // mode.
            if (uri == null) {
                setImageDrawable(null);
                return;
            }
            resetState();
        }
        super.setImageURI(uri);
    }

    public void setThumbnailDrawable(Drawable drawable) {
        if (drawable == null) {
            setImageDrawable(null);
            return;
        }

        // The flag is set before the drawable is assigned. The assignment calls the superclass
        // directly so the overridden setter cannot reset the mode just chosen.
        showingThumbnail = true;
        setPadding(thumbnailPadding, thumbnailPadding, thumbnailPadding, thumbnailPadding);
        setScaleType(ImageView.ScaleType.CENTER_CROP);
        super.setImageDrawable(drawable);
        // The redraw makes onDraw take the clipped thumbnail path with the new padding and scale
        // type.
        invalidate();
    }
}

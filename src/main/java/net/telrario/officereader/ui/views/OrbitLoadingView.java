/*
 * Draws a circular loading indicator: a faint full ring, a 68-degree arc whose angle comes from
 * progress, and an optional logo centred inside, all fitted to the padded content area. A
 * repeating ValueAnimator, with an AnimationUpdater holding this view as its update listener, is
 * created and released only by updateAnimation and the detach callback. updateAnimation runs again
 * on attach, on window visibility changes and on view visibility changes, so it can keep the
 * animator only while the view is attached, shown and in a visible window. A configuration change
 * rereads the icon colour for both paints and redraws.
 */
package net.telrario.officereader.ui.views;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

import net.telrario.officereader.R;

import unnamed.AnimationUpdater;
import unnamed.ResourceUtils3;
import androidx.core.graphics.ColorUtils;

public final class OrbitLoadingView extends View {
    /**
     * Passed as defStyleAttr by the two-argument constructor, so no default style attribute is
     * applied.
     */
    public static final int INITIAL_STATE = 0;
    /**
     * The background ring uses the arc's colour at alpha 46 of 255 (about 18%), so it reads as a
     * track behind the moving arc.
     */
    public final Paint outlinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final RectF arcBounds = new RectF();
    public final Rect logoBounds = new Rect();
    public final Drawable logo;
    /**
     * onDraw adds 720 degrees per unit of this value to the arc's start angle; the animator runs
     * it from 0 to 1, and it is set to 0 when animators are disabled.
     */
    public float progress;
    public ValueAnimator animator;

    public OrbitLoadingView(Context context) {
        this(context, null);
    }

    public OrbitLoadingView(Context context, AttributeSet attrs) {
        this(context, attrs, INITIAL_STATE);
    }

    public OrbitLoadingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        logo = ResourceUtils3.getDrawable(context, R.mipmap.ic_loading_logo);
        outlinePaint.setStyle(Paint.Style.STROKE);
        // Stroke widths are in dp and scaled by screen density, e.g. 1.5 dp becomes 4.5 px at
        // density 3.
        outlinePaint.setStrokeWidth(1.5f * getResources().getDisplayMetrics().density);
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStrokeCap(Paint.Cap.ROUND);
        arcPaint.setStrokeWidth(2.2f * getResources().getDisplayMetrics().density);
        int color = getContext().getColor(R.color.colorMenuItemIcon);
        outlinePaint.setColor(ColorUtils.setAlphaComponent(color, 46));
        arcPaint.setColor(color);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Size of the content box inside the padding; the ring is centred in it and fitted to its
        // shorter side.
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        float height = getHeight() - getPaddingTop() - getPaddingBottom();
        float diameter = Math.min(width, height);
        // Zero or less when the view is not measured yet or the padding fills it, so nothing is
        // drawn.
        if (diameter <= 0) {
            return;
        }

        float centerX = getPaddingLeft() + width * 0.5f;
        float centerY = getPaddingTop() + height * 0.5f;
        // The radius is pulled in by half the arc stroke so the stroke stays inside the content
        // box: a 100 px diameter with a 6.6 px stroke gives a radius of 46.7 px.
        float radius = diameter * 0.5f - arcPaint.getStrokeWidth() * 0.5f;
        arcBounds.set(centerX - radius, centerY - radius, centerX + radius, centerY + radius);

        canvas.drawCircle(centerX, centerY, radius, outlinePaint);

        // The angle starts at 12 o'clock (-90 degrees). Progress 0.25 adds 180 degrees, so the arc
        // starts at 90 degrees (6 o'clock), and one animator cycle makes two full turns.
        float startAngle = -90f + progress * 360f * 2f;
        canvas.drawArc(arcBounds, startAngle, 68f, false, arcPaint);

        if (logo != null) {
            // logoSize is half the logo's side: the logo square spans 54% of the diameter, so a
            // 100 px diameter gives a half-size of 27 and a 54 px square around the rounded
            // centre.
            int logoSize = Math.round(diameter * 0.54f * 0.5f);
            int logoLeft = Math.round(centerX) - logoSize;
            int logoTop = Math.round(centerY) - logoSize;
            int logoRight = Math.round(centerX) + logoSize;
            int logoBottom = Math.round(centerY) + logoSize;
            logoBounds.set(logoLeft, logoTop, logoRight, logoBottom);
            logo.setBounds(logoBounds);
            logo.draw(canvas);
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        updateAnimation();
    }

    @Override
    public void onDetachedFromWindow() {
        // Cancels the animator and drops its listener and reference, so no frame updates run after
        // detach; the next attach builds a new one through updateAnimation.
        if (animator != null) {
            animator.cancel();
            animator.removeAllUpdateListeners();
            animator = null;
        }
        super.onDetachedFromWindow();
    }

    @Override
    public void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        updateAnimation();
    }

    @Override
    public void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        updateAnimation();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The colour is read again because the resource can resolve to a different value after a
        // configuration change such as a night-mode switch.
        int color = getContext().getColor(R.color.colorMenuItemIcon);
        outlinePaint.setColor(ColorUtils.setAlphaComponent(color, 46));
        arcPaint.setColor(color);
        invalidate();
    }

    public final void updateAnimation() {
        // All three must hold: attached, this view and its ancestors visible (isShown), and the
        // window itself visible.
        boolean shouldAnimate = isAttachedToWindow()
                && isShown()
                && getWindowVisibility() == VISIBLE;
        if (!shouldAnimate) {
            if (animator != null) {
                animator.cancel();
                animator.removeAllUpdateListeners();
                animator = null;
            }
            return;
        }

        // With system animations turned off, the arc is drawn at rest at 12 o'clock. A running
        // animator is left as it is on this path.
        if (!ValueAnimator.areAnimatorsEnabled()) {
            progress = 0f;
            invalidate();
            return;
        }

        // Repeated visibility callbacks would otherwise restart the animator and make the arc jump
        // back to its start.
        if (animator != null && animator.isStarted()) {
            return;
        }

        // One pass from 0 to 1 every 2.2 s, linear and repeated without end, so the arc turns at a
        // constant two revolutions per 2.2 s.
        animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(2200L);
        animator.setInterpolator(new LinearInterpolator());
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.addUpdateListener(new AnimationUpdater((byte) 3, this));
        animator.start();
    }
}

/*
 * Drives an animated drawable from a value animator. Each frame, the animator's current fraction
 * recomputes the shared values object, the drawable applies those values, and a redraw is
 * requested.
 */
package unnamed;

import android.animation.ValueAnimator;

public final class DrawableAnimationUpdater implements ValueAnimator.AnimatorUpdateListener {
    public final AnimatedDrawable drawable;
    public final DrawableValues values;

    public DrawableAnimationUpdater(AnimatedDrawable drawable, DrawableValues values) {
        this.drawable = drawable;
        this.values = values;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        float fraction = (float) animation.getAnimatedValue();
        DrawableValues values = this.values;
        AnimatedDrawable drawable = this.drawable;
        // Recomputes the shared values for this fraction before applyValues receives them.
        AnimatedDrawable.updateValues(fraction, values);
        drawable.applyValues(fraction, values, false);
        drawable.invalidateSelf();
    }
}

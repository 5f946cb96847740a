/*
 * Forwards each animation frame to an AnimationTarget. It passes the animator's current float
 * together with the fixed value captured when this updater was built.
 */
package unnamed;

import android.animation.ValueAnimator;

public final class AnimatedValueUpdater implements ValueAnimator.AnimatorUpdateListener {
    public final AnimationTarget target;
    public final float value;

    public AnimatedValueUpdater(AnimationTarget animationTarget, float f) {
        this.target = animationTarget;
        this.value = f;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator valueAnimator) {
        // The cast means the animator must produce Float values, as ValueAnimator.ofFloat does;
        // any other value type throws ClassCastException here.
        float floatValue = ((Float) valueAnimator.getAnimatedValue()).floatValue();
        this.target.update(floatValue, this.value);
    }
}

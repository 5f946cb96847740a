// AnimationUpdater's kinds 0 (drawable host), 1 (fade wrapper) and its former default (view owner), moved
// unchanged; no constructor reaches them, kept out of the build. Kind 6 is a case of AnimationUpdater, on the view given.
package unnamed;

import android.animation.ValueAnimator;
import android.view.View;

public final class AnimationUpdaterDeadKinds {
    public byte kind;
    public Object target;

    public final void onAnimationUpdate(ValueAnimator valueAnimator) {
        switch (this.kind) {
            case 0:
                DrawableHost host = (DrawableHost) this.target;
                host.drawState.fraction = host.interpolator.getInterpolation(host.animator.getAnimatedFraction());
                return;
            case 1:
                ViewWrapper wrapper = (FadeViewWrapper) this.target;
                float floatValue = ((Float) valueAnimator.getAnimatedValue()).floatValue();
                wrapper.view.setAlpha(floatValue);
                return;
            default:
                ((View) ((ViewOwner) ((TaggedValueHolder) this.target).value).view.getParent()).invalidate();
                return;
        }
    }
}

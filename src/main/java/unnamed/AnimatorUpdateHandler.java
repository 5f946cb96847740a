/*
 * Animator update listener with two behaviours selected by kind. Kind 0 applies the animated
 * elevation to an app bar's lift drawable, and also to its background when that supports
 * elevation. Any other kind redraws a state drawable each frame, but only while its state is
 * running, its mode is non-zero and it is visible.
 */
package unnamed;

import android.animation.ValueAnimator;
import android.graphics.drawable.Drawable;

import com.google.android.material.appbar.AppBarLayout;

import java.util.Iterator;

public final class AnimatorUpdateHandler implements ValueAnimator.AnimatorUpdateListener {
    public final byte kind;
    public final Object target;
    public final Object state;

    public AnimatorUpdateHandler(Object container, Object drawable, byte kind) {
        this.kind = kind;
        this.target = container;
        this.state = drawable;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        byte kind = this.kind;
        Object state = this.state;
        Object target = this.target;
        switch (kind) {
            case 0:
                AppBarLayout layout = (AppBarLayout) target;
                ElevationDrawable liftDrawable = (ElevationDrawable) state;
                int i = AppBarLayout.B;
                // The animator must produce Float values. The same elevation goes to both
                // drawables so they stay in step.
                float elevation = (Float) animation.getAnimatedValue();
                liftDrawable.setElevation(elevation);
                Drawable bg = layout.x;
                if (bg instanceof ElevationDrawable) {
                    ((ElevationDrawable) bg).setElevation(elevation);
                }
                // If either of the layout's two collections holds an element, the exception built
                // by the helper is thrown.
                Iterator it = layout.r.iterator();
                if (it.hasNext()) {
                    throw ProcessStateHolder.unexpectedElement(it);
                }
                Iterator it2 = layout.s.iterator();
                if (!it2.hasNext()) {
                    return;
                }
                throw ProcessStateHolder.unexpectedElement(it2);
            default:
                StateDrawable stateDrawable = (StateDrawable) target;
                DrawableState state2 = (DrawableState) state;
                // Any failed condition skips the redraw entirely, so a hidden or idle drawable is
                // not invalidated.
                if (state2.isRunning(true) && state2.mode != 0 && stateDrawable.isVisible()) {
                    stateDrawable.invalidateSelf();
                    return;
                }
                return;
        }
    }
}

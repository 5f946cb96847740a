/*
 * Runs one of several animation effects each frame, chosen by the kind byte fixed at construction,
 * and casts the target to the type that kind expects. The animated value goes into a fade
 * overlay's alpha, a loading view's progress, a list of fraction listeners or a view's height, or
 * the view's parent is redrawn. Unknown kinds do nothing.
 */
package unnamed;

import android.animation.ValueAnimator;
import android.view.View;

import java.util.ArrayList;

import net.telrario.officereader.ui.views.OrbitLoadingView;

public final class AnimationUpdater implements ValueAnimator.AnimatorUpdateListener {
    public final byte kind;
    public final Object target;
    public View view;

    public AnimationUpdater(byte kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    public AnimationUpdater(TaggedValueHolder obj, View view) {
        // Kind 6 reads only the view field; the holder is stored as target, but the update branch
        // never uses it.
        this.kind = (byte) 6;
        this.target = obj;
        this.view = view;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator valueAnimator) {
        switch (this.kind) {
            case 2:
                FadeController fade = (FadeController) this.target;
                float floatValue2 = ((Float) valueAnimator.getAnimatedValue()).floatValue();
                // The fraction is scaled to 0–255 alpha and truncated. For example, 0.5 gives
                // 127.5, which is stored as 127.
                fade.overlay.setAlpha((int) (255.0f * floatValue2));
                fade.fadeLevel = floatValue2;
                return;
            case 3:
                OrbitLoadingView orbitLoadingView = (OrbitLoadingView) this.target;
                orbitLoadingView.progress = (Float) valueAnimator.getAnimatedValue();
                orbitLoadingView.postInvalidateOnAnimation();
                return;
            case 4:
                ArrayList arrayList = (ArrayList) this.target;
                float floatValue3 = ((Float) valueAnimator.getAnimatedValue()).floatValue();
                int size = arrayList.size();
                int index = 0;
                while (index < size) {
                    Object listener = arrayList.get(index);
                    index++;
                    ((FractionListener) listener).onFraction(floatValue3);
                }
                return;
            case 5:
                View view2 = (View) this.target;
                view2.getLayoutParams().height = ((Integer) valueAnimator.getAnimatedValue()).intValue();
                view2.requestLayout();
                return;
            case 6:
                ((View) this.view.getParent()).invalidate();
                return;
            default:
                return;
        }
    }
}

/*
 * Forwards each frame of a ValueAnimator to one of five targets picked by a type code fixed at
 * construction, casting the animated value to Float or Integer as that target needs.
 */
package unnamed;

import android.animation.ValueAnimator;
import android.widget.TextView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.textfield.TextInputLayout;

public final class AnimationUpdateHandler implements ValueAnimator.AnimatorUpdateListener {
    public final Object target;

    public final byte type;

    public AnimationUpdateHandler(byte b2, Object obj) {
        this.type = b2;
        this.target = obj;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator valueAnimator) {
        byte b2 = this.type;
        Object obj = this.target;
        switch (b2) {
            case 0:
                float fFloatValue = ((Float) valueAnimator.getAnimatedValue()).floatValue();
                BottomSheetBehavior bottomSheetBehavior = (BottomSheetBehavior) obj;
                // The drawable may be absent, so the fraction is applied only when one is set.
                SheetShapeDrawable shapeDrawable = bottomSheetBehavior.j;
                if (shapeDrawable != null) {
                    shapeDrawable.setAnimatedFraction(fFloatValue);
                }
                break;
            case 1:
                ScrollBarState scrollBarState = (ScrollBarState) obj;
                // Maps a 0 to 1 fraction onto 0 to 255 alpha by truncation, e.g. 0.5 gives 127.5
                // and then 127; both drawables fade together and the host view is invalidated so
                // the new alpha is drawn.
                int iFloatValue = (int) (((Float) valueAnimator.getAnimatedValue()).floatValue() * 255.0f);
                scrollBarState.thumbDrawable.setAlpha(iFloatValue);
                scrollBarState.trackDrawable.setAlpha(iFloatValue);
                scrollBarState.hostView.invalidate();
                break;
            case 2:
                ((TabLayout) obj).scrollTo(((Integer) valueAnimator.getAnimatedValue()).intValue(), 0);
                break;
            case 3:
                TextInputLayout textInputLayout = (TextInputLayout) obj;
                float fFloatValue2 = ((Float) valueAnimator.getAnimatedValue()).floatValue();
                textInputLayout.x0.m(Float.valueOf(fFloatValue2));
                break;
            // Any other code scales the text view uniformly on both axes.
            default:
                float fFloatValue3 = ((Float) valueAnimator.getAnimatedValue()).floatValue();
                TextView textView = (TextView) obj;
                textView.setScaleX(fFloatValue3);
                textView.setScaleY(fFloatValue3);
                break;
        }
    }
}

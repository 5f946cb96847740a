/*
 * Static animation helpers for views. show fades and scales a view in with its
 * ViewPropertyAnimator. The slide methods play AnimUtils slide techniques and set the view's
 * visibility from a boolean when the animation ends, and the two slide-out methods also call an
 * optional listener after that.
 */
package net.telrario.officereader.ui.activities;

import android.animation.Animator;
import android.view.View;

import androidx.interpolator.view.animation.FastOutLinearInInterpolator;
import androidx.interpolator.view.animation.LinearOutSlowInInterpolator;

import com.sardari.anim_utils.AnimUtils;
import com.sardari.anim_utils.Techniques;

public class HideShow {
    /**
     * Callback run after a slide-out animation has ended and the view's visibility has been set.
     */
    public interface OnAnimationListener {
        void onFinished();
    }

    /**
     * Created once and reused by every call instead of being built for each animation.
     */
    private static final LinearOutSlowInInterpolator linearOutSlowInInterpolator = new LinearOutSlowInInterpolator();
    private static final FastOutLinearInInterpolator fastOutLinearInInterpolator = new FastOutLinearInInterpolator();

    public static void hide(View viewName) {
    }

    public static void show(View viewName) {
        // Starting from zero alpha and zero scale, the view grows to full size over 500 ms,
        // slowing down toward the end.
        viewName.setAlpha(0.0f);
        viewName.setScaleY(0.0f);
        viewName.setScaleX(0.0f);
        viewName.animate()
                .scaleX(1.0f)
                .scaleY(1.0f)
                .alpha(1.0f)
                .setDuration(500)
                .setInterpolator(linearOutSlowInInterpolator)
                .setListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animator) {
                        // Visibility is set only when the animation starts, so a GONE view appears
                        // just as it begins growing from nothing.
                        viewName.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onAnimationEnd(Animator animator) {

                    }

                    @Override
                    public void onAnimationCancel(Animator animator) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animator) {

                    }
                });
    }


    public static void slideDown(View view) {

    }

    public static void slideInDown(View view, boolean isShow) {

        // Starts after 100 ms and lasts 500 ms; the visibility is applied only at the end, so
        // during the slide the view keeps whatever visibility it already had.
        AnimUtils.with(Techniques.SlideInDown)
                .delay(100)
                .duration(500)
                .onEnd(new AnimUtils.AnimatorCallback() {
                    @Override
                    public void call(Animator animator) {
                        if(isShow) {
                            view.setVisibility(View.VISIBLE);
                        }else{
                            view.setVisibility(View.GONE);
                        }
                    }
                })
                .playOn(view);
    }

    public static void slideOutDown(View view, boolean isHide, OnAnimationListener listener) {

        // Starts after 10 ms and runs 1000 ms, twice as long as the slide-in methods.
        AnimUtils.with(Techniques.SlideOutDown)
                .delay(10)
                .duration(1000)
                .onEnd(new AnimUtils.AnimatorCallback() {
                    @Override
                    public void call(Animator animator) {
                        // A true isHide ends with the view VISIBLE and a false one with it GONE;
                        // either way the listener runs afterwards.
                        if(isHide) {
                            view.setVisibility(View.VISIBLE);
                        }else{
                            view.setVisibility(View.GONE);
                        }
                        // The listener is optional; null simply skips the callback.
                        if(listener != null){
                            listener.onFinished();
                        }
                    }
                })
                .playOn(view);
    }

    public static void slideInUp(View view, boolean isShow) {

        // Same timing as slideInDown (100 ms delay, 500 ms run), with visibility set from isShow
        // only once the slide ends.
        AnimUtils.with(Techniques.SlideInUp)
                .delay(100)
                .duration(500)
                .onEnd(new AnimUtils.AnimatorCallback() {
                    @Override
                    public void call(Animator animator) {
                        if(isShow) {
                            view.setVisibility(View.VISIBLE);
                        }else{
                            view.setVisibility(View.GONE);
                        }
                    }
                })
                .playOn(view);
    }

    public static void slideOutUp(View view, boolean isHide, OnAnimationListener listener) {

        // Same timing and end handling as slideOutDown, but uses the SlideOutUp technique.
        AnimUtils.with(Techniques.SlideOutUp)
                .delay(10)
                .duration(1000)
                .onEnd(new AnimUtils.AnimatorCallback() {
                    @Override
                    public void call(Animator animator) {
                        if(isHide) {
                            view.setVisibility(View.VISIBLE);
                        }else{
                            view.setVisibility(View.GONE);
                        }
                        if(listener != null){
                            listener.onFinished();
                        }
                    }
                })
                .playOn(view);
    }
}

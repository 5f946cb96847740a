// Stand-in for the anim_utils library (not served): plays a Techniques slide on a view with a delay, duration and end callback.
package com.sardari.anim_utils;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.view.View;

public final class AnimUtils {

    public interface AnimatorCallback {
        void call(Animator animator);
    }

    private final Techniques technique;
    private long delay;
    private long duration = 1000;
    private AnimatorCallback onEnd;

    private AnimUtils(Techniques technique) {
        this.technique = technique;
    }

    public static AnimUtils with(Techniques technique) {
        return new AnimUtils(technique);
    }

    public AnimUtils delay(long millis) {
        delay = millis;
        return this;
    }

    public AnimUtils duration(long millis) {
        duration = millis;
        return this;
    }

    public AnimUtils onEnd(AnimatorCallback callback) {
        onEnd = callback;
        return this;
    }

    public Animator playOn(View view) {
        float height = view.getHeight();
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, View.TRANSLATION_Y,
                technique.from * height, technique.to * height);
        animator.setStartDelay(delay);
        animator.setDuration(duration);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                view.setTranslationY(0f);
                if (onEnd != null) onEnd.call(animation);
            }
        });
        animator.start();
        return animator;
    }
}

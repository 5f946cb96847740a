/*
 * Animator callback that fades a snackbar's content views and calls back to the host when an
 * animation ends. The kind byte picks the behaviour: kind 1 fades the content in at start, kind 2
 * fades it out, and other kinds add nothing at start. At the end, kinds 0 and 2 call host.d, while
 * kind 1 and any other kind call host.e. The host supplies the durations and the
 * SnackbarContentLayout whose views are animated.
 */
package unnamed;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.TimeInterpolator;
import android.view.View;
import android.view.ViewPropertyAnimator;

import com.google.android.material.snackbar.SnackbarContentLayout;

public final class SnackbarAnimatorListener extends AnimatorListenerAdapter {
    public final byte kind;
    public final InsetHost host;

    public SnackbarAnimatorListener(InsetHost insetHost, byte kind) {
        this.kind = kind;
        this.host = insetHost;
    }

    public SnackbarAnimatorListener(InsetHost insetHost, int i, byte kind) {
        this.kind = kind;
        this.host = insetHost;
    }

    @Override
    public final void onAnimationEnd(Animator animator) {
        switch (this.kind) {
            case 0:
                this.host.d();
                return;
            case 1:
                this.host.e();
                return;
            case 2:
                this.host.d();
                return;
            default:
                this.host.e();
                return;
        }
    }

    @Override // android.animation.AnimatorListenerAdapter, android.animation.Animator.AnimatorListener
    public final void onAnimationStart(Animator animator) {
        switch (this.kind) {
            case 1:
                InsetHost insetHost = this.host;
                SnackbarContentLayout snackbarContentLayout = insetHost.j;
                // The fade-in is delayed so that it ends together with the host animation. For
                // example, animationDuration 250 and fadeDuration 180 give a start delay of 70 ms,
                // so the fade runs from 70 ms to 250 ms.
                int animationDuration = insetHost.c;
                int fadeDuration = insetHost.a;
                // Alpha is set to 0 before animating, so the fade always starts fully transparent,
                // even if an earlier animation left the view partly visible.
                snackbarContentLayout.a.setAlpha(0.0f);
                long duration = fadeDuration;
                TimeInterpolator timeInterpolator = snackbarContentLayout.d;
                ViewPropertyAnimator animate = snackbarContentLayout.a.animate().alpha(1.0f);
                long startDelay = animationDuration - fadeDuration;
                animate.setDuration(duration).setInterpolator(timeInterpolator).setStartDelay(startDelay).start();
                // The second view fades only when it is VISIBLE, so a hidden one stays
                // untouched.
                if (snackbarContentLayout.b.getVisibility() == View.VISIBLE) {
                    snackbarContentLayout.b.setAlpha(0.0f);
                    snackbarContentLayout.b.animate().alpha(1.0f).setDuration(duration).setInterpolator(timeInterpolator).setStartDelay(startDelay).start();
                    return;
                }
                return;
            case 2:
                InsetHost insetHost2 = this.host;
                SnackbarContentLayout snackbarContentLayout2 = insetHost2.j;
                // The fade-out uses duration b with no start delay, and it starts from full
                // opacity set just below.
                int fadeOutDuration = insetHost2.b;
                snackbarContentLayout2.a.setAlpha(1.0f);
                long outDuration = fadeOutDuration;
                TimeInterpolator timeInterpolator2 = snackbarContentLayout2.d;
                snackbarContentLayout2.a.animate().alpha(0.0f).setDuration(outDuration).setInterpolator(timeInterpolator2).setStartDelay(0L).start();
                // The same visibility check as in the fade-in case applies here.
                if (snackbarContentLayout2.b.getVisibility() == View.VISIBLE) {
                    snackbarContentLayout2.b.setAlpha(1.0f);
                    snackbarContentLayout2.b.animate().alpha(0.0f).setDuration(outDuration).setInterpolator(timeInterpolator2).setStartDelay(0L).start();
                    return;
                }
                return;
            // Kind 0 and any unlisted kind only run the adapter's default start handling.
            default:
                super.onAnimationStart(animator);
                return;
        }
    }
}

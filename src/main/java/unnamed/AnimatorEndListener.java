/*
 * Ends one ValueAnimator's colour animation on the search category buttons. When that animator is
 * still the host's current one, the host's reference is cleared and the host's finish step runs.
 */
package unnamed;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;

import net.telrario.officereader.ui.SearchCategorySelectionAnimator;

// When the category colour animation ends, the buttons get back their state-driven colours.
public final class AnimatorEndListener extends AnimatorListenerAdapter {
    public final SearchCategorySelectionAnimator host;
    public final ValueAnimator animator;
    public final byte kind;

    public AnimatorEndListener(SearchCategorySelectionAnimator host, ValueAnimator animator, byte kind) {
        this.host = host;
        this.animator = animator;
        this.kind = kind;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        // A newer animation may already have replaced host.animator, and this check keeps an old
        // animator's end from finishing the new one.
        if (host.animator == animator) {
            host.animator = null;
            host.finish();
        }
    }
}

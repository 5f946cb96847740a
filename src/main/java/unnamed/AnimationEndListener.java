/*
 * Drives a fling animation on a PDF view. Each frame moves the view to the animated offset, and
 * end or cancel finishes the owner's fling once. Mode 0 animates the x offset and keeps the
 * current y; any other mode animates y and keeps the current x. Every callback first checks that
 * the animator is still owner.animator, so a listener left over from a replaced animation does
 * nothing. The cancelled flag stops a cancel followed by an end from running the finish steps
 * twice.
 */
package unnamed;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;

import com.github.barteksc.pdfviewer.PDFView;

public final class AnimationEndListener extends AnimatorListenerAdapter implements ValueAnimator.AnimatorUpdateListener {
    public final byte mode;
    public final FlingController owner;
    /**
     * Set on the first end or cancel that gets past the checks, so the second of the two callbacks
     * is ignored.
     */
    public boolean cancelled;

    public AnimationEndListener(FlingController owner, byte mode) {
        this.mode = mode;
        this.owner = owner;
    }

    /**
     * Both switch branches run the same steps. Only when this listener has not finished yet and
     * the animator is still the owner's current one does it mark itself finished, clear
     * owner.animating, call pdfView.l() and then call onFlingEnd.
     */
    public final void handleAnimationEnd(Animator animator) {
        byte mode = this.mode;
        FlingController owner = this.owner;
        switch (mode) {
            case 0:
                if (!cancelled && owner.animator == animator) {
                    cancelled = true;
                    owner.animating = false;
                    owner.pdfView.l();
                    // Checked again after l() returns, so onFlingEnd runs only if owner.animator
                    // is still this animator at that point.
                    if (owner.animator == animator) {
                        owner.onFlingEnd();
                    }
                }
                break;
            default:
                if (!cancelled && owner.animator == animator) {
                    cancelled = true;
                    owner.animating = false;
                    owner.pdfView.l();
                    if (owner.animator == animator) {
                        owner.onFlingEnd();
                    }
                }
        }
    }

    @Override
    public final void onAnimationCancel(Animator animator) {
        byte mode = this.mode;
        switch (mode) {
            case 0:
                handleAnimationEnd(animator);
                break;
            default:
                handleAnimationEnd(animator);
        }
    }

    @Override
    public final void onAnimationEnd(Animator animator) {
        byte mode = this.mode;
        switch (mode) {
            case 0:
                handleAnimationEnd(animator);
                break;
            default:
                handleAnimationEnd(animator);
        }
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator valueAnimator) {
        byte b = this.mode;
        FlingController flingController = this.owner;
        PDFView pDFView = flingController.pdfView;
        // mode 0 animates the horizontal offset, other modes the vertical one
        switch (b) {
            case 0:
                if (flingController.animator == valueAnimator) {
                    // The animated value is a boxed Float, and moveTo receives it as the new x
                    // together with the view's current y.
                    float currentX = ((Float) valueAnimator.getAnimatedValue()).floatValue();
                    pDFView.moveTo(currentX, pDFView.getCurrentYOffset(), true);
                    if (flingController.animator == valueAnimator) {
                        pDFView.v();
                    }
                }
                break;
            default:
                if (flingController.animator == valueAnimator) {
                    float currentY = ((Float) valueAnimator.getAnimatedValue()).floatValue();
                    pDFView.moveTo(pDFView.getCurrentXOffset(), currentY, true);
                    if (flingController.animator == valueAnimator) {
                        pDFView.v();
                    }
                }
        }
    }
}

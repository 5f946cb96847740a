/*
 * Listens to a scroll animator on a PDF view. Kind 0 animates the x offset and any other kind the
 * y offset, keeping the other axis at its current value. On end or cancel it runs a one-time
 * cleanup, guarded by the finished flag and by a check that this animator is still the
 * controller's current one.
 */
package unnamed;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;

import com.github.barteksc.pdfviewer.PDFView;

public final class PdfAnimatorListener extends AnimatorListenerAdapter implements ValueAnimator.AnimatorUpdateListener {
    /**
     * Set by the first end or cancel so the cleanup runs once. The framework reports both
     * onAnimationCancel and onAnimationEnd for a cancelled animator.
     */
    public boolean finished;
    public final byte kind;
    public final PdfScrollAnimator controller;

    public PdfAnimatorListener(PdfScrollAnimator controller, byte kind) {
        super();
        this.kind = kind;
        this.controller = controller;
    }

    /**
     * Both kinds do the same steps: clear flinging, call loadPages() on the view, then call
     * finishAnimation if this animator is still current. An animator that has been superseded
     * changes nothing.
     */
    public void handleAnimationEnd(Animator animator) {
        byte kind = this.kind;
        PdfScrollAnimator controller = this.controller;
        switch (kind) {
            case 0:
                if (!finished && controller.animator == animator) {
                    finished = true;
                    controller.flinging = false;
                    controller.pdfView.loadPages();
                    // Checked again after loadPages(). finishAnimation is skipped if the controller's
                    // animator is no longer this one.
                    if (controller.animator == animator) {
                        controller.finishAnimation();
                        return;
                    }
                    return;
                }
                return;
            default:
                if (!finished && controller.animator == animator) {
                    finished = true;
                    controller.flinging = false;
                    controller.pdfView.loadPages();
                    if (controller.animator == animator) {
                        controller.finishAnimation();
                        return;
                    }
                    return;
                }
                return;
        }
    }

    @Override
    public void onAnimationCancel(Animator animation) {
        // Cancel and end lead to the same cleanup; the finished flag stops it from running twice.
        switch (kind) {
            case 0:
                handleAnimationEnd(animation);
                return;
            default:
                handleAnimationEnd(animation);
                return;
        }
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        switch (kind) {
            case 0:
                handleAnimationEnd(animation);
                return;
            default:
                handleAnimationEnd(animation);
                return;
        }
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        byte kind = this.kind;
        PdfScrollAnimator controller = this.controller;
        switch (kind) {
            case 0:
                PDFView pdfView = controller.pdfView;
                if (controller.animator == animation) {
                    // Moves to the animated x value and keeps the current y. The animator must
                    // produce Float values, or the cast fails.
                    pdfView.moveTo((Float) animation.getAnimatedValue(), pdfView.getCurrentYOffset(), true);
                    // The second check skips invalidate() if the controller's animator changed during moveTo().
                    if (controller.animator == animation) {
                        pdfView.invalidate();
                        return;
                    }
                    return;
                }
                return;
            default:
                PDFView pdfView2 = controller.pdfView;
                if (controller.animator == animation) {
                    Float newYSpan2 = (Float) animation.getAnimatedValue();
                    // Mirror of kind 0: keeps the current x and moves to the animated y.
                    pdfView2.moveTo(pdfView2.getCurrentXOffset(), newYSpan2.floatValue(), true);
                    if (controller.animator == animation) {
                        pdfView2.invalidate();
                        return;
                    }
                    return;
                }
                return;
        }
    }
}

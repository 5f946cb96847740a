/*
 * Keeps at most one movement running at a time. startFlingAnimation and animateToOffset call
 * stopAll first, which cancels the offset and zoom animators, stops the frame runnable and the
 * scroller, and clears both flags. A fling follows the OverScroller through ScrollAnimation,
 * reposted each animation frame. An offset move runs on a ValueAnimator with PdfAnimatorListener.
 * finishAnimation and clearAnimation drop an animator reference without cancelling it.
 */
package unnamed;

import android.animation.ValueAnimator;
import android.view.animation.DecelerateInterpolator;
import android.widget.OverScroller;

import com.github.barteksc.pdfviewer.PDFView;

/** The scroll, fling and zoom animations of a PDFView, driven by its PdfGestureHandler. */
public final class PdfScrollAnimator {
    public final PDFView pdfView;
    public final OverScroller scroller;
    /** A fling or an offset animation runs; pageFlinging: the offset animation turns to a page. */
    public boolean flinging;
    public boolean pageFlinging;
    /** The offset animation (PdfAnimatorListener) and the double-tap zoom (ZoomAnimationListener). */
    public ValueAnimator animator;
    public ValueAnimator zoomAnimator;
    /** Moves the view along the scroller's fling, a frame at a time. */
    public ScrollAnimation scrollAnimation;

    public final class ScrollAnimation implements Runnable {
        public boolean running = true;

        @Override
        public void run() {
            // A runnable stopped by stopAll may still be queued. This flag makes that late frame
            // do nothing.
            if (!running) return;
            // While computeScrollOffset reports the fling in progress, it advances the position,
            // and each such frame moves the view and posts itself again.
            if (scroller.computeScrollOffset()) {
                pdfView.moveTo(scroller.getCurrX(), scroller.getCurrY(), true);
                pdfView.postOnAnimation(this);
                return;
            }
            // When the fling ends, the pages for the new position are loaded, the view snaps to a
            // page, and the scroll handle is set to hide later.
            running = false;
            scrollAnimation = null;
            flinging = false;
            pdfView.loadPages();
            pdfView.performPageSnap();
            PdfScrollHandle handle = pdfView.getScrollHandle();
            if (handle != null) handle.hideDelayed();
        }
    }

    public PdfScrollAnimator(PDFView pdfView) {
        this.pdfView = pdfView;
        scroller = new OverScroller(pdfView.getContext());
    }

    public boolean isFlinging() {
        return flinging || pageFlinging;
    }

    public void startFlingAnimation(int startX, int startY, int velocityX, int velocityY, int minX, int maxX, int minY, int maxY) {
        stopAll();
        // Set after stopAll, which clears it.
        flinging = true;
        scroller.fling(startX, startY, velocityX, velocityY, minX, maxX, minY, maxY);
        scrollAnimation = new ScrollAnimation();
        pdfView.postOnAnimation(scrollAnimation);
    }

    /** Animates the offset along the scroll axis to the given value. */
    public void animateToOffset(float offset, boolean page) {
        stopAll();
        boolean vertical = pdfView.isSwipeVertical();
        flinging = true;
        pageFlinging = page;
        // Starts from the current offset on the swipe axis. The listener gets kind 1 for vertical
        // and 0 for horizontal.
        animator = ValueAnimator.ofFloat(vertical ? pdfView.getCurrentYOffset() : pdfView.getCurrentXOffset(), offset);
        PdfAnimatorListener listener = new PdfAnimatorListener(this, (byte) (vertical ? 1 : 0));
        animator.setInterpolator(new DecelerateInterpolator());
        animator.addUpdateListener(listener);
        animator.addListener(listener);
        animator.setDuration(400L);
        animator.start();
    }

    public void finishAnimation() {
        animator = null;
        pageFlinging = false;
    }

    public void clearAnimation() {
        zoomAnimator = null;
    }

    public void stopAll() {
        // Both fields are nulled before cancel is called, so they no longer point at the animators
        // being cancelled when cancel callbacks run.
        ValueAnimator offset = animator;
        ValueAnimator zoom = zoomAnimator;
        animator = null;
        zoomAnimator = null;
        if (offset != null) offset.cancel();
        if (zoom != null) {
            zoom.cancel();
            // Rendering is unpaused only when a zoom animator was there to cancel.
            pdfView.setRenderPaused(false);
        }
        if (scrollAnimation != null) scrollAnimation.running = false;
        scrollAnimation = null;
        // forceFinished stops the scroller where it is, so any later computeScrollOffset call
        // returns false.
        scroller.forceFinished(true);
        flinging = false;
        pageFlinging = false;
    }
}

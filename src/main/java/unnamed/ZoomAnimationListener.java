/*
 * Drives one zoom animation on a PDF view. On start it pauses rendering, and on each frame it
 * zooms around a fixed pivot. On end or cancel it resumes rendering once and clears the owner's
 * animation. Frame and finish steps first check that the animator is still the owner's current
 * zoomAnimator, so callbacks from a replaced animator do nothing.
 */
package unnamed;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.graphics.PointF;

import com.github.barteksc.pdfviewer.PDFView;

public final class ZoomAnimationListener implements ValueAnimator.AnimatorUpdateListener, Animator.AnimatorListener {
   public boolean finished;
   public final PdfScrollAnimator owner;
   public final float pivotX;
   public final float pivotY;

   public ZoomAnimationListener(PdfScrollAnimator owner, float pivotX, float pivotY) {
      this.owner = owner;
      this.pivotX = pivotX;
      this.pivotY = pivotY;
   }

   public final void finishAnimation(Animator animator, boolean ended) {
      // Cancelling calls onAnimationCancel and then onAnimationEnd, so this flag stops the second
      // call from running cleanup again. As a result, a cancelled animation never loads pages.
      if (!this.finished) {
         PdfScrollAnimator owner = this.owner;
         ValueAnimator activeAnimator = owner.zoomAnimator;
         PDFView pdfView = owner.pdfView;
         if (activeAnimator == animator) {
            this.finished = true;
            pdfView.setRenderPaused(false);

            owner = this.owner;
            if (owner.zoomAnimator == animator) {
               // only a completed animation refreshes the view
               if (ended) {
                  pdfView.loadPages();
               }

               owner.clearAnimation();
            }
         }
      }
   }

   @Override
   public final void onAnimationCancel(Animator animator) {
      this.finishAnimation(animator, false);
   }

   @Override
   public final void onAnimationEnd(Animator animator) {
      this.finishAnimation(animator, true);
   }

   @Override
   public final void onAnimationRepeat(Animator animator) {
   }

   @Override
   public final void onAnimationStart(Animator animator) {
      this.owner.pdfView.setRenderPaused(true);
   }

   @Override
   public final void onAnimationUpdate(ValueAnimator animator) {
      PdfScrollAnimator owner = this.owner;
      ValueAnimator activeAnimator = owner.zoomAnimator;
      PDFView pdfView = owner.pdfView;
      if (activeAnimator == animator) {
         // The animator must produce Float values, or this cast fails.
         float zoom = (Float)animator.getAnimatedValue();
         PointF pivot = new PointF(this.pivotX, this.pivotY);
         float x = pivot.x;
         float y = pivot.y;
         pdfView.zoomCenteredTo(zoom, x, y);
         // Rechecked after zoomCenteredTo, so the view is invalidated only while this animator is
         // still current.
         if (this.owner.zoomAnimator == animator) {
            pdfView.invalidate();
         }
      }
   }
}

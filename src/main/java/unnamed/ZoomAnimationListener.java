package unnamed;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.graphics.PointF;

import com.github.barteksc.pdfviewer.PDFView;

public final class ZoomAnimationListener implements ValueAnimator.AnimatorUpdateListener, Animator.AnimatorListener {
   public boolean finished;
   public final ZoomAnimationOwner owner;
   public final float pivotX;
   public final float pivotY;

   public ZoomAnimationListener(ZoomAnimationOwner owner, float pivotX, float pivotY) {
      this.owner = owner;
      this.pivotX = pivotX;
      this.pivotY = pivotY;
   }

   public final void finishAnimation(Animator animator, boolean ended) {
      if (!this.finished) {
         ZoomAnimationOwner owner = this.owner;
         ValueAnimator activeAnimator = owner.activeAnimator;
         PDFView pdfView = owner.pdfView;
         if (activeAnimator == animator) {
            this.finished = true;
            AnimationState state = pdfView.D0;
            state.reset();
            state.animating = false;
            ContentInfoHolder2 contentInfo = state.contentInfo;
            if (contentInfo.isVisible()) {
               contentInfo.setVisible(false);
            }

            owner = this.owner;
            if (owner.activeAnimator == animator) {
               // only a completed animation refreshes the view
               if (ended) {
                  pdfView.y();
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
      AnimationState state = this.owner.pdfView.D0;
      state.reset();
      state.begin();
      state.animating = true;
      state.lastFrameTime = -1L;
   }

   @Override
   public final void onAnimationUpdate(ValueAnimator animator) {
      ZoomAnimationOwner owner = this.owner;
      ValueAnimator activeAnimator = owner.activeAnimator;
      PDFView pdfView = owner.pdfView;
      if (activeAnimator == animator) {
         float zoom = (Float)animator.getAnimatedValue();
         PointF pivot = new PointF(this.pivotX, this.pivotY);
         float x = pivot.x;
         float y = pivot.y;
         pdfView.M(zoom, x, y, x, y);
         if (this.owner.activeAnimator == animator) {
            pdfView.D();
         }
      }
   }
}

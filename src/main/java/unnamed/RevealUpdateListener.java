/*
 * Forwards each animation frame to the owning ViewTransition as the animated fraction together
 * with the from and to views, so the owner computes the visual state from progress alone.
 */
package unnamed;

import android.animation.ValueAnimator;
import android.view.View;

public final class RevealUpdateListener implements ValueAnimator.AnimatorUpdateListener {
	public final ViewTransition owner;
	public final View fromView;
	public final View toView;

	public RevealUpdateListener(ViewTransition owner, View fromView, View toView) {
		this.owner = owner;
		this.fromView = fromView;
		this.toView = toView;
	}

	@Override
	public final void onAnimationUpdate(ValueAnimator animator) {
		View toView = this.toView;
		float fraction = animator.getAnimatedFraction();
		this.owner.applyProgress(this.fromView, toView, fraction);
	}
}

/*
 * Maps the animation's interpolated time onto one of several spinner effects chosen by mode.
 */
package unnamed;

import android.view.animation.Animation;
import android.view.animation.Transformation;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

/**
 * Animates the refresh spinner of a {@link SwipeRefreshLayout}; the mode selects
 * which property is driven.
 */
public final class SwipeRefreshAnimation extends Animation {
	public final byte mode;
	public final SwipeRefreshLayout layout;

	public SwipeRefreshAnimation(SwipeRefreshLayout refreshLayout, byte mode) {
		this.mode = mode;
		this.layout = refreshLayout;
	}

	@Override
	public final void applyTransformation(float time, Transformation transformation) {
		byte mode = this.mode;
		SwipeRefreshLayout layout = this.layout;
		switch(mode) {
			case 0:
				// Mode 0 raises progress with time; mode 1 runs it in reverse, from 1 at the start
				// to 0 at the end.
				layout.setAnimationProgress(time);
				return;
			case 1:
				layout.setAnimationProgress(1.0F - time);
				return;
			case 2: {
				// Target top is v plus (x − |w| − v) times time, and the offset passed is that
				// target minus the current top; for example, v 0, end 100, time 0.5 and top 20
				// give a shift of 30.
				int endTarget = layout.x - Math.abs(layout.w);
				int from = layout.v;
				layout.setTargetOffsetTopAndBottom(from + (int)((float)(endTarget - from) * time) - layout.t.getTop());
				ProgressSpinnerDrawable progress = layout.z;
				float scale = 1.0F - time;
				SpinnerRing ring = progress.ring;
				// Ring scale falls from 1 to 0 and is written only when it changes, but the
				// drawable is invalidated on every frame.
				if (scale != ring.scale) {
					ring.scale = scale;
				}

				progress.invalidateSelf();
				return;
			}
			default:
				layout.e(time);
		}
	}
}

/*
 * Builds animators for view transitions: a circular reveal that grows from a point until it covers
 * a FrameLayout, and an integer animator tied to a view. Both use the caller's duration and the
 * same CurveInterpolator, and both attach listeners before returning. Neither starts the animator,
 * so callers must call start themselves.
 */
package unnamed;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.graphics.Point;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.widget.FrameLayout;

import java.util.ArrayList;

public abstract class RevealAnimations {
    public static final IndexedCallback separator = new IndexedCallback((byte) 29);

    // Distance from the centre to the farthest corner of the layout, rounded up.
    public static int getMaxRadius(Point center, FrameLayout layout) {
        ArrayList<Point> corners = new ArrayList<>();
        corners.add(new Point(layout.getLeft(), layout.getTop()));
        corners.add(new Point(layout.getRight(), layout.getTop()));
        corners.add(new Point(layout.getLeft(), layout.getBottom()));
        corners.add(new Point(layout.getRight(), layout.getBottom()));
        float maxRadius = 0.0F;
        for (Point corner : corners) {
            double dx = Math.pow(center.x - corner.x, 2.0);
            float distance = (float) Math.sqrt(Math.pow(center.y - corner.y, 2.0) + dx);
            if (distance > maxRadius) {
                maxRadius = distance;
            }
        }

        // For example, a 100 by 200 layout at the origin with centre (50,100) has every corner
        // about 111.8 away, so 112 is returned.
        return (int) Math.ceil(maxRadius);
    }

    public static Animator createRevealAnimator(FrameLayout layout, int duration, FrameLayoutHolder holder, Point center) {
        Point origin = center;
        // A null centre defaults to the layout's middle using integer division; for example, a
        // width of 101 gives x 50.
        if (center == null) {
            origin = new Point(layout.getWidth() / 2, layout.getHeight() / 2);
        }

        // Grows from radius 0 to the farthest-corner distance, so the finished circle covers the
        // whole layout.
        Animator animator = ViewAnimationUtils.createCircularReveal(layout, origin.x, origin.y, 0.0F, (float) getMaxRadius(origin, layout));
        animator.addListener(new RevealAnimatorListener(layout, holder, (byte) 0));
        animator.setDuration((long) duration);
        animator.setInterpolator(new CurveInterpolator((byte) 1));
        return animator;
    }

    public static ValueAnimator createIntAnimator(View view, int from, int to, int duration) {
        // Animates int values from "from" to "to", handing each frame to AnimationUpdater for the
        // given view.
        ValueAnimator animator = ValueAnimator.ofInt(new int[]{from, to});
        animator.addUpdateListener(new AnimationUpdater((byte) 5, view));
        animator.addListener(new ViewAnimatorListener(view, null));
        animator.setDuration((long) duration);
        animator.setInterpolator(new CurveInterpolator((byte) 1));
        return animator;
    }
}

/*
 * Scales a view by the progress of a back gesture, taking three dimension resources as maximum
 * pixel distances. applyProgress interpolates the progress, pins the pivot to the edge the slide
 * comes from, and grows or shrinks the width while shrinking the height. It then sets each direct
 * child's pivot and scale from the same values.
 */
package unnamed;

import android.content.res.Resources;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import net.telrario.officereader.R;

public final class ScaleSlideAnimator extends SlideAnimatorBase {

    public final float horizontalOffsetStart;
    public final float horizontalOffsetEnd;
    public final float verticalOffset;

    public ScaleSlideAnimator(View target) {
        super(target);
        Resources res = target.getResources();
        horizontalOffsetStart = res.getDimension(R.dimen.m3_back_progress_side_container_max_scale_x_distance_shrink);
        horizontalOffsetEnd = res.getDimension(R.dimen.m3_back_progress_side_container_max_scale_x_distance_grow);
        verticalOffset = res.getDimension(R.dimen.m3_back_progress_side_container_max_scale_y_distance);
    }

    public final void applyProgress(float progress, int slideEdge, boolean expanding) {
        progress = interpolator.getInterpolation(progress);
        // Masking the absolute gravity with LEFT tests whether the edge resolves to the left in
        // the current layout direction, so START under right-to-left layout counts as right.
        int absSlideEdge = Gravity.getAbsoluteGravity(slideEdge, target.getLayoutDirection()) & Gravity.LEFT;
        boolean slideFromStart = absSlideEdge == Gravity.LEFT;
        // The width shrinks when expanding differs from slideFromStart, for example when expanding
        // from the right edge or collapsing from the left edge.
        boolean scaleDown = expanding != slideFromStart;
        int width = target.getWidth();
        int height = target.getHeight();
        // Skipping unmeasured views also avoids dividing by a zero width or height below.
        if (width <= 0 || height <= 0) {
            return;
        }
        float horizontalStartProportion = horizontalOffsetStart / width;
        float horizontalEndProportion = horizontalOffsetEnd / width;
        float verticalProportion = verticalOffset / height;
        target.setPivotX(slideFromStart ? 0 : width);
        // Offsets become fractions of the size: a 24 px grow distance on a 480 px wide view at
        // progress 1 gives scaleDelta 0.05 and scaleX 1.05.
        float scaleDelta = AnimationMath.lerp(0.0F, scaleDown ? -horizontalStartProportion : horizontalEndProportion, progress);
        float scaleX = scaleDelta + 1;
        float scaleY = 1 - AnimationMath.lerp(0.0F, verticalProportion, progress);
        if (Float.isNaN(scaleX) || Float.isNaN(scaleY)) {
            return;
        }
        target.setScaleX(scaleX);
        target.setScaleY(scaleY);
        if (target instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup) target;
            for (int i = 0; i < viewGroup.getChildCount(); i++) {
                View child = viewGroup.getChildAt(i);
                // The child's pivot is set at one of the parent's edges, converted into the
                // child's coordinates: the right edge when slideFromStart, otherwise the left
                // edge, and pivotY at the parent's top.
                child.setPivotX(slideFromStart ? -child.getRight() + width + child.getWidth() : -child.getLeft());
                child.setPivotY(-child.getTop());
                float scaleXInverse = scaleDown ? 1 : 1 - scaleDelta;
                // A zero scaleY would divide by zero, so the child's vertical scale is then 1.
                float scaleYInverse = scaleY != 0 ? scaleX / scaleY * scaleXInverse : 1;
                if (Float.isNaN(scaleXInverse) || Float.isNaN(scaleYInverse)) {
                    continue;
                }
                child.setScaleX(scaleXInverse);
                child.setScaleY(scaleYInverse);
            }
        }
    }
}

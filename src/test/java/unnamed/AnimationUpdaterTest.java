/*
 * Puts a View inside a FrameLayout whose invalidate only records that it was called, then runs one
 * update of an AnimationUpdater built from a TaggedValueHolder and that view.
 */
package unnamed;

import static org.junit.Assert.assertTrue;

import android.animation.ValueAnimator;
import android.view.View;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** An update listener built for a holder and a view redraws the view's parent on each frame. */
@RunWith(RobolectricTestRunner.class)
public class AnimationUpdaterTest {

    @Test
    public void holderAndViewListenerInvalidatesTheViewsParent() {
        boolean[] invalidated = new boolean[1];
        FrameLayout parent = new FrameLayout(RuntimeEnvironment.getApplication()) {
            @Override
            public void invalidate() {
                invalidated[0] = true;
            }
        };
        View child = new View(parent.getContext());
        parent.addView(child);
        // Adding the child may itself invalidate the parent, so the flag is cleared here to count
        // only the update's call.
        invalidated[0] = false;
        // A new animator from 0 to 1 is passed as it is and is never started.
        new AnimationUpdater(new TaggedValueHolder((byte) 0), child).onAnimationUpdate(ValueAnimator.ofFloat(0f, 1f));
        assertTrue(invalidated[0]);
    }
}

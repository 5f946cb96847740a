/*
 * Forwards platform window-insets animation callbacks to an AnimationHost, passing wrapped
 * AnimationState objects. Each platform animation is mapped to one AnimationState, created the
 * first time any callback sees it and removed in onEnd after the host is told. Prepare, start,
 * progress and end for one animation therefore all see the same state object. onProgress refreshes
 * each state's fraction, refills a reused list and gives the host a read-only view of it along
 * with wrapped insets. onStart converts the pair of insets the host returns back into platform
 * bounds.
 */
package unnamed;

import android.view.WindowInsets;
import android.view.WindowInsetsAnimation;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public final class InsetsAnimationCallback extends WindowInsetsAnimation.Callback {
    public final HashMap animationStates = new HashMap();
    public final AnimationHost callback;
    /**
     * Read-only view over animationList; it wraps that same list, so the host sees the contents
     * refilled on each progress call.
     */
    public List insetsList;
    public ArrayList animationList;

    public InsetsAnimationCallback(AnimationHost callback) {
        super(0);
        this.callback = callback;
    }

    public final AnimationState getAnimationState(WindowInsetsAnimation windowInsetsAnimation) {
        HashMap<WindowInsetsAnimation, AnimationState> map = this.animationStates;
        AnimationState animationState = map.get(windowInsetsAnimation);
        if (animationState == null) {
            animationState = new AnimationState(0, null, 0L);
            animationState.animation = new InsetsAnimationImpl(windowInsetsAnimation);
            map.put(windowInsetsAnimation, animationState);
        }
        return animationState;
    }

    @Override
    public final void onEnd(WindowInsetsAnimation windowInsetsAnimation) {
        this.callback.animationEnd(this.getAnimationState(windowInsetsAnimation));
        // Removed only after the host is notified, so the host still receives the same state; a
        // later callback for this animation would create a new one.
        this.animationStates.remove(windowInsetsAnimation);
    }

    @Override
    public final void onPrepare(WindowInsetsAnimation windowInsetsAnimation) {
        this.callback.animationPrepare(this.getAnimationState(windowInsetsAnimation));
    }

    @Override
    public final WindowInsets onProgress(WindowInsets windowInsets, List list) {
        ArrayList animationList = this.animationList;
        if (animationList == null) {
            // Created on the first progress call and reused after that, so each later frame clears
            // and refills it instead of allocating.
            this.insetsList = Collections.unmodifiableList(this.animationList = new ArrayList(list.size()));
        } else {
            animationList.clear();
        }
        // Walk the running animations in reverse and refresh their fractions
        for (int n = list.size() - 1; n >= 0; n--) {
            WindowInsetsAnimation animation = (WindowInsetsAnimation) list.get(n);
            AnimationState animationState = this.getAnimationState(animation);
            float fraction = animation.getFraction();
            animationState.animation.setFraction(fraction);
            // Because the walk runs in reverse, the host gets the states in the opposite order to
            // the platform list; for example [a, b] becomes [stateB, stateA].
            this.animationList.add(animationState);
        }
        WindowInsetsCompat insetsCompat = WindowInsetsCompat.wrap(windowInsets, null);
        List insetsList = this.insetsList;
        return this.callback.animationProgress(insetsCompat, insetsList).toWindowInsets();
    }

    @Override
    public final WindowInsetsAnimation.Bounds onStart(WindowInsetsAnimation windowInsetsAnimation, WindowInsetsAnimation.Bounds bounds) {
        AnimationState animationState = this.getAnimationState(windowInsetsAnimation);
        TypedHolder typedHolder = new TypedHolder(bounds);
        TypedHolder result = this.callback.animationStart(animationState, typedHolder);
        WindowInsetsHelper2.noOp();
        // result.first and result.second must be Insets2; each is converted to platform insets to
        // build the returned bounds.
        return WindowInsetsHelper2.newBounds(((Insets2) result.first).toPlatform(), ((Insets2) result.second).toPlatform());
    }
}

/*
 * Forwards each start and end event from the platform Animatable2 callback to an AnimationSink,
 * passing along the drawable that raised it.
 */
package unnamed;

import android.graphics.drawable.Animatable2;
import android.graphics.drawable.Drawable;

public final class AnimationCallbackAdapter extends Animatable2.AnimationCallback {
    /**
     * Receives every forwarded event; the constructor stores it without a null check.
     */
    public final AnimationSink callback;

    public AnimationCallbackAdapter(AnimationSink callback) {
        super();
        this.callback = callback;
    }

    @Override
    public void onAnimationEnd(Drawable drawable) {
        this.callback.onEnd(drawable);
    }

    @Override
    public void onAnimationStart(Drawable drawable) {
        this.callback.onStart(drawable);
    }
}

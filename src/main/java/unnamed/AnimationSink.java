/* Receives the start and end of a drawable's animation (AnimationCallbackAdapter forwards them). */
package unnamed;

import android.graphics.drawable.Drawable;

public interface AnimationSink {
    void onStart(Drawable drawable);

    void onEnd(Drawable drawable);
}

/* Fades an overlay drawable in or out; fadeLevel is the current opacity from 0 to 1. */
package unnamed;

import android.graphics.drawable.Drawable;

public final class FadeController {
    public final Drawable overlay;
    public float fadeLevel;

    public FadeController(Drawable overlay) {
        this.overlay = overlay;
    }
}

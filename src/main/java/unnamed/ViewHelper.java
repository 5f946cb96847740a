// View helpers: keeps the system's edge-swipe gestures off a view that handles its own drags.
package unnamed;

import android.graphics.Rect;
import android.view.View;

import java.util.Collections;

public final class ViewHelper {
    private ViewHelper() {
    }

    /** From API 29: the whole view, whatever its later size, is excluded from system gestures. */
    public static void excludeSystemGestures(View view) {
        view.addOnLayoutChangeListener((v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) ->
                v.setSystemGestureExclusionRects(Collections.singletonList(new Rect(0, 0, right - left, bottom - top))));
    }
}

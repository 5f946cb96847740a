/*
 * Picks the scroll feedback once, at construction: a PlatformScrollFeedback for the view on API 35
 * and later, otherwise a NoOpImpl.
 */
package unnamed;

import android.os.Build;

import androidx.core.widget.NestedScrollView;

public final class NestedScrollHelper {

    public final ScrollFeedback helper;

    public NestedScrollHelper(NestedScrollView nestedScrollView) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            helper = new PlatformScrollFeedback(nestedScrollView);
        } else {
            helper = new NoOpImpl((byte) 20);
        }
    }
}

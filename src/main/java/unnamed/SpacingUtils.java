/*
 * Scales dp by the display density and rounds: 8 dp at density 2.625 gives 21 px.
 */
package unnamed;

import android.content.Context;

/** Turns dp into px. */
public final class SpacingUtils {
    private SpacingUtils() {
    }

    public static int dpToPx(Context context, int dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}

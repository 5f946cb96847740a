package unnamed;

import android.content.Context;

/** Converts density-independent sizes to whole pixels. */
public class DensityUtils {
    /** Rounds a size already scaled by the display density to whole pixels. */
    public static int dpToPx(float scaled) {
        return Math.round(scaled);
    }

    public static int dpToPx(Context context, int dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}

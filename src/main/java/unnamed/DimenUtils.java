package unnamed;

import android.content.Context;

/** DensityUtils under the name the viewers' search bars use. */
public final class DimenUtils extends DensityUtils {
    private DimenUtils() {
    }

    public static int toPixels(Context context, int dp) {
        return dpToPx(context, dp);
    }
}

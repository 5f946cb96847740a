/*
 * Maps a LoadAdFormat to a ReportedAdFormat constant and to an int code, both by ordinal position.
 * It also turns a length into pixels using either the context's resources or the metrics of the
 * default display.
 */
package unnamed;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.WindowManager;

public abstract class AdFormatUtils {
    /**
     * The mapping is by ordinal, so reordering LoadAdFormat constants silently changes the result. An
     * unlisted ordinal reaches Assertions.unreachable and then returns null.
     */
    public static final dramerex.ReportedAdFormat toAdFormat(dramerex.LoadAdFormat adFormat) {
        switch (adFormat.ordinal()) {
            case 0: return dramerex.ReportedAdFormat.FORMAT_UNKNOWN;
            case 1: return dramerex.ReportedAdFormat.FORMAT_APP_OPEN;
            case 2: return dramerex.ReportedAdFormat.FORMAT_BANNER;
            case 3: return dramerex.ReportedAdFormat.FORMAT_ICON;
            case 4: return dramerex.ReportedAdFormat.FORMAT_INTERSTITIAL;
            case 5: return dramerex.ReportedAdFormat.FORMAT_NATIVE;
            case 6: return dramerex.ReportedAdFormat.FORMAT_REWARDED;
            case 7: return dramerex.ReportedAdFormat.FORMAT_REWARDED_INTERSTITIAL;
            case 8: return dramerex.ReportedAdFormat.FORMAT_SQUEEZEBACK;
            case 9: return dramerex.ReportedAdFormat.FORMAT_SWIPEABLE_INTERSTITIAL;
            default: Assertions.unreachable();
                     return null;
        }
    }

    /**
     * Uses the same ordinal switch as toAdFormat but yields an int code, so ordinal 1 gives 6 and
     * ordinal 8 gives 10. The codes do not follow ordinal order, so each case must stay in step
     * with the LoadAdFormat declaration order. An ordinal outside 0 to 9 calls
     * Assertions.unreachable, and if that call returns, the result is 0.
     */
    public static final int toFormatCode(dramerex.LoadAdFormat adFormat) {
        switch (adFormat.ordinal()) {
            case 0: return 1;
            case 1: return 6;
            case 2: return 2;
            case 3: return 8;
            case 4: return 3;
            case 5: return 7;
            case 6: return 4;
            case 7: return 5;
            case 8: return 10;
            case 9: return 9;
            default: Assertions.unreachable();
                     return 0;
        }
    }

    /** Converts density-independent pixels to physical pixels. */
    public static float dpToPx(Context context, float density) {
        // A null context yields -1 instead of throwing. A non-null one multiplies by the
        // resources' display density, so an argument of 16 at display density 2.0 gives 32.
        if (context == null) return -1.0f;
        return density * context.getResources().getDisplayMetrics().density;
    }

    /** Returns the logical density of the default display. */
    public static float getDensity(Context context) {
        // Reads the default display through WindowManager rather than through the resources. There
        // is no null check, so context must be non-null.
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(displayMetrics);
        return displayMetrics.density;
    }
}

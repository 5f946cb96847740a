package unnamed;

import android.graphics.Color;
import android.os.Build;
import android.view.Window;

// Makes the system bars transparent without the platform's contrast scrim, for edge-to-edge content.
public final class Api29WindowHelper {

    public static void configure(Window window) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) return;
        window.setStatusBarColor(Color.TRANSPARENT);
        window.setNavigationBarColor(Color.TRANSPARENT);
        window.setStatusBarContrastEnforced(false);
        window.setNavigationBarContrastEnforced(false);
    }
}

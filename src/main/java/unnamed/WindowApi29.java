package unnamed;

import android.view.Window;

// Android 10+ window setup for sheets: no forced contrast scrim behind transparent system bars.
public final class WindowApi29 {
    public static void configure(Window window) {
        window.setNavigationBarContrastEnforced(false);
        window.setStatusBarContrastEnforced(false);
    }
}

/* API 29 window setup: no contrast scrim behind transparent system bars. */
package unnamed;

import android.view.Window;

public abstract class Api29Helper {
    public static void configureWindow(Window window) {
        window.setStatusBarContrastEnforced(false);
        window.setNavigationBarContrastEnforced(false);
    }
}

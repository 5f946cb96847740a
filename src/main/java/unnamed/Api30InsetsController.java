/* Window insets controller for API 30-34: system bars and their light appearance through the platform WindowInsetsController. */
package unnamed;

import android.view.Window;
import android.view.WindowInsetsController;

/**
 * Implements the insets controller base on top of the platform WindowInsetsController, which every
 * method below calls directly.
 */
public final class Api30InsetsController extends WindowInsetsControllerBase {
    public final Window window;
    public final TaggedHolder flagHandler;
    public final WindowInsetsController insetsController;

    public Api30InsetsController(Window window, TaggedHolder flagHandler) {
        this.window = window;
        this.flagHandler = flagHandler;
        // The platform controller is looked up once, here, and reused by every call.
        this.insetsController = window.getInsetsController();
    }

    /**
     * types is a bitmask of WindowInsets.Type values, such as the status bars and navigation bars
     * together.
     */
    public final void hide(int types) {
        insetsController.hide(types);
    }

    public final void show(int types) {
        insetsController.show(types);
    }

    public final void setLightStatusBars(boolean light) {
        // The second argument masks the change to the light-status flag alone, so passing 0 clears
        // only that bit and leaves the navigation bar appearance as it is.
        insetsController.setSystemBarsAppearance(light ? WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS : 0,
                WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS);
    }

    public final void setLightNavigationBars(boolean light) {
        insetsController.setSystemBarsAppearance(light ? WindowInsetsController.APPEARANCE_LIGHT_NAVIGATION_BARS : 0,
                WindowInsetsController.APPEARANCE_LIGHT_NAVIGATION_BARS);
    }

    public final boolean isLightStatusBars() {
        // Reads the current appearance bits and is true when the light-status bit is set.
        return (insetsController.getSystemBarsAppearance() & WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS) != 0;
    }

    public final boolean isLightNavigationBars() {
        return (insetsController.getSystemBarsAppearance() & WindowInsetsController.APPEARANCE_LIGHT_NAVIGATION_BARS) != 0;
    }

    public final void enableStickyImmersive() {
        // Bars hidden with hide() come back for a moment on a swipe and then hide again, instead
        // of staying shown.
        insetsController.setSystemBarsBehavior(WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);
    }
}

/*
 * Two WebView darkening settings, each reachable under three static names: the aliases call
 * setAlgorithmicDarkening or setForceDark, and only those two call WebSettingsCompat, so a change
 * to either setting is made in one place.
 */
package unnamed;

import android.webkit.WebSettings;


/** Turns the WebView's own darkening off or on; the app themes its pages itself. */
@SuppressWarnings("deprecation")
public final class DarkModeHelper {
    private DarkModeHelper() {
    }

    public static void setAlgorithmicDarkening(WebSettings settings, boolean allowed) {
        WebSettingsCompat.setAlgorithmicDarkeningAllowed(settings, allowed);
    }

    public static void setAlgorithmicDarkeningAllowed(WebSettings settings, boolean allowed) {
        setAlgorithmicDarkening(settings, allowed);
    }

    public static void setCompatAlgorithmicDarkening(WebSettings settings, boolean allowed) {
        setAlgorithmicDarkening(settings, allowed);
    }

    /**
     * The mode is passed to WebSettingsCompat unchanged; no range check happens here.
     */
    public static void setForceDark(WebSettings settings, int mode) {
        WebSettingsCompat.setForceDark(settings, mode);
    }

    public static void setForceDarkMode(WebSettings settings, int mode) {
        setForceDark(settings, mode);
    }

    public static void setCompatForceDark(WebSettings settings, int mode) {
        setForceDark(settings, mode);
    }
}

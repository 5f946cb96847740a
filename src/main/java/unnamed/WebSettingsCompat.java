// A WebView's dark rendering switches, handed on to AndroidX WebKit's WebSettingsCompat.
package unnamed;

import android.webkit.WebSettings;

/**
 * Static forwarders to the AndroidX class; WebSettingsDarkMode and WebSettingsHelper inherit them
 * unchanged.
 */
public class WebSettingsCompat {
    public static final int FORCE_DARK_OFF = androidx.webkit.WebSettingsCompat.FORCE_DARK_OFF;

    public static void setAlgorithmicDarkeningAllowed(WebSettings settings, boolean allowed) {
        androidx.webkit.WebSettingsCompat.setAlgorithmicDarkeningAllowed(settings, allowed);
    }

    /**
     * Another name for setAlgorithmicDarkeningAllowed.
     */
    public static void setAlgorithmicDarkening(WebSettings settings, boolean allowed) {
        setAlgorithmicDarkeningAllowed(settings, allowed);
    }

    @SuppressWarnings("deprecation")
    public static void setForceDark(WebSettings settings, int mode) {
        // The mode is passed through as given, for example FORCE_DARK_OFF.
        androidx.webkit.WebSettingsCompat.setForceDark(settings, mode);
    }
}

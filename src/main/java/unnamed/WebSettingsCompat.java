// A WebView's dark rendering switches, handed on to AndroidX WebKit's WebSettingsCompat (b and c are the short names).
package unnamed;

import android.webkit.WebSettings;

public class WebSettingsCompat {
    public static final int FORCE_DARK_OFF = androidx.webkit.WebSettingsCompat.FORCE_DARK_OFF;

    public static void setAlgorithmicDarkeningAllowed(WebSettings settings, boolean allowed) {
        androidx.webkit.WebSettingsCompat.setAlgorithmicDarkeningAllowed(settings, allowed);
    }

    public static void setAlgorithmicDarkening(WebSettings settings, boolean allowed) {
        setAlgorithmicDarkeningAllowed(settings, allowed);
    }

    @SuppressWarnings("deprecation")
    public static void setForceDark(WebSettings settings, int mode) {
        androidx.webkit.WebSettingsCompat.setForceDark(settings, mode);
    }

    public static void b(WebSettings settings, boolean allowed) {
        setAlgorithmicDarkeningAllowed(settings, allowed);
    }

    public static void c(WebSettings settings, int mode) {
        setForceDark(settings, mode);
    }
}

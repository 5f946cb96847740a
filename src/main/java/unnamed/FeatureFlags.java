package unnamed;

import android.content.Context;

import androidx.webkit.WebViewFeature;

/** Which optional WebView features this device's WebView offers (dark mode, message listener …). */
public final class FeatureFlags {
    private FeatureFlags() {
    }

    public static boolean isSupported(String feature) {
        try {
            return WebViewFeature.isFeatureSupported(feature);
        } catch (RuntimeException e) {
            // No WebView provider (or an unknown feature name): the feature is not there.
            return false;
        }
    }

    public static boolean isFeatureSupported(String feature) {
        return isSupported(feature);
    }

    public static boolean isEnabled(String feature) {
        return isSupported(feature);
    }

    /** Remote service flags; no such service runs here, so every flag is off. */
    public static boolean isEnabled(Context context, String flag) {
        return false;
    }

    public static UnsupportedOperationException unsupportedOperation() {
        return new UnsupportedOperationException("This method is not supported by the current version of the framework and the current WebView APK");
    }
}

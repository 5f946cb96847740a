package unnamed;

import android.app.LocaleManager;
import android.os.LocaleList;

// Reads the per-app locales from the platform locale manager (Android 13+).
public final class LocaleListHelper {
    public static LocaleList getApplicationLocales(Object localeManager) {
        return ((LocaleManager) localeManager).getApplicationLocales();
    }
}

package unnamed;

// The app's own locale list below Android 13, where the platform keeps no per-app locale: set by
// LocaleLangService from its saved setting and read back when contexts are localized.
public final class AppLocaleStore {
    public static volatile LocaleListCompat storedLocales;

    public static Object getLocaleManager() {
        return null;
    }

    public static void set(LocaleListCompat locales) {
        storedLocales = locales;
    }
}

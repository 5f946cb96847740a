/*
 * Reads and writes longs in the file PreferenceHelper opens; writes use apply, which stores them
 * asynchronously while reads see them at once.
 */
package unnamed;

import android.content.Context;

// Long values in the app's default shared preferences.
public final class PrefsUtils {
    public static Long getLong(Context context, String key, long defaultValue) {
        return PreferenceHelper.getPreferences(context).getLong(key, defaultValue);
    }

    public static void putLong(Context context, String key, long value) {
        PreferenceHelper.getPreferences(context).edit().putLong(key, value).apply();
    }
}

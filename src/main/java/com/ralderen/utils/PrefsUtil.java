/*
 * Thin wrappers over the default SharedPreferences file; each call fetches it again through
 * PreferenceManager.
 */
package com.ralderen.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

// Reads and writes strings in the app's default shared preferences.
public class PrefsUtil {

    public static SharedPreferences get(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * Gives null for a key that was never stored.
     */
    public static String getString(Context context, String key) {
        return get(context).getString(key, null);
    }

    /**
     * apply() saves in the background, but a read right after already sees the new value.
     */
    public static void putString(Context context, String key, String value) {
        get(context).edit().putString(key, value).apply();
    }
}

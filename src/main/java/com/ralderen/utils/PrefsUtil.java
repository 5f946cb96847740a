package com.ralderen.utils;

import android.content.Context;
import android.preference.PreferenceManager;

// Reads and writes strings in the app's default shared preferences.
public class PrefsUtil {

    public static String getString(Context context, String key) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString(key, null);
    }

    public static void putString(Context context, String key, String value) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(key, value).apply();
    }
}

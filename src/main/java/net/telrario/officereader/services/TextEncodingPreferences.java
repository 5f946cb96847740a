package net.telrario.officereader.services;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The text encoding chosen for a file, kept per path; a file with none is read with the detected
 * encoding.
 */
public final class TextEncodingPreferences {
    public static final String PREFERENCES = "text_encoding_v1";
    /** The encodings a reader can choose, in the order the encoding dialog lists them after "auto". */
    public static final String[] ENCODINGS = {"UTF-8", "UTF-16LE", "UTF-16BE", "windows-1256", "windows-1251",
            "windows-1252", "windows-949", "Shift_JIS", "GB18030"};
    public final SharedPreferences preferences;

    public TextEncodingPreferences(Context context) {
        preferences = context.getApplicationContext().getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    public String get(String path) {
        return path == null ? null : preferences.getString(path, null);
    }

    // A null encoding forgets the choice.
    public void set(String path, String encoding) {
        if (path == null) {
            return;
        }
        if (encoding == null) {
            preferences.edit().remove(path).apply();
        } else {
            preferences.edit().putString(path, encoding).apply();
        }
    }
}

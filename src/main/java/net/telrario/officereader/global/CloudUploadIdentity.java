/*
 * Returns a per-install namespace, a 32-character lowercase hex string kept in private preferences
 * under "namespace". A stored value that is not a string, or that does not match the format, is
 * replaced by a new one. The method is synchronized, so concurrent callers in one process cannot
 * each create a different namespace.
 */
package net.telrario.officereader.global;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * A random cloud-upload namespace, kept in app-private preferences and created
 * anew when it is missing or malformed.
 */
public final class CloudUploadIdentity {
    private static final String PREFERENCES_NAME = "cloud_upload_identity";
    private static final String KEY_NAMESPACE = "namespace";
    private static final String NAMESPACE_FORMAT = "[0-9a-f]{32}";

    public static synchronized String get(Context context) {
        // The application context is used, so the same preferences file is read whatever context
        // the caller passes.
        SharedPreferences preferences = context.getApplicationContext()
                .getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        String existing = null;
        try {
            existing = preferences.getString(KEY_NAMESPACE, null);
        } catch (ClassCastException malformed) {
            // rotate below
        }
        if (existing != null && existing.matches(NAMESPACE_FORMAT)) return existing;
        // A random UUID's string is 36 characters of lowercase hex with four dashes. Removing the
        // dashes leaves 32 characters, which matches NAMESPACE_FORMAT.
        String created = UUID.randomUUID().toString().replace("-", "");
        // apply() writes asynchronously, but later reads through SharedPreferences in this process
        // see the new value at once.
        preferences.edit().putString(KEY_NAMESPACE, created).apply();
        return created;
    }
}

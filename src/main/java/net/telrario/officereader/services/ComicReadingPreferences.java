/*
 * Stores per-comic reading settings in private shared preferences: a reading mode, a scroll offset
 * fraction and three layout flags. Each key is a fixed prefix plus a SHA-256 digest of the comic
 * key, and the last digest is cached in two fields. Getters return defaults for a null or empty
 * key or a stored value of the wrong type, and setters write only when the sanitized value differs
 * from what reads back.
 */
package net.telrario.officereader.services;

import android.content.Context;
import android.content.SharedPreferences;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import unnamed.AppLogger;

// ============================================================================
// Comic Reading Preferences — per-comic reading state (SharedPreferences)
// Keys are built from the SHA-256 hash of the comic key.
// ============================================================================
public final class ComicReadingPreferences {

    /**
     * DEFAULT_MODE and PAGE_BY_PAGE share the value 0.
     */
    public static final int DEFAULT_MODE = 0;
    public static final int PAGE_BY_PAGE = 0;
    public static final int VERTICAL = 1;

    public static final String PREFERENCES = "comic_reading_v1";
    public final SharedPreferences preferences;
    /**
     * One-entry cache of the last comic key and its hashed key, so repeated calls for the same
     * comic skip the digest.
     */
    public String lastKeySource;
    public String lastKeyHash;

    public ComicReadingPreferences(Context context) {
        // The application context keeps the instance from holding a shorter-lived context.
        preferences = context.getApplicationContext().getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    public int getMode(String comicKey) {
        if (comicKey == null || comicKey.isEmpty()) {
            return DEFAULT_MODE;
        }
        try {
            // A value of another type under this key throws ClassCastException, caught below.
            int stored = preferences.getInt(storageKey(comicKey), DEFAULT_MODE);
            int mode = sanitizeMode(stored);
            // Migrate the legacy mode 2 to vertical.
            if (stored == 2) {
                preferences.edit().putInt(storageKey(comicKey), VERTICAL).apply();
            }
            return mode;
        } catch (ClassCastException ignored) {
            return DEFAULT_MODE;
        }
    }

    public void setMode(String comicKey, int mode) {
        if (comicKey == null || comicKey.isEmpty()) {
            return;
        }
        int sanitized = sanitizeMode(mode);
        // Reading first may itself migrate a legacy value; equal values skip the write.
        if (getMode(comicKey) != sanitized) {
            preferences.edit().putInt(storageKey(comicKey), sanitized).apply();
        }
    }

    public float getOffsetFraction(String comicKey) {
        if (comicKey == null || comicKey.isEmpty()) {
            return 0f;
        }
        try {
            return sanitizeOffset(preferences.getFloat("offset_" + storageKey(comicKey),
                    0f));
        } catch (ClassCastException ignored) {
            return 0f;
        }
    }

    public void setOffsetFraction(String comicKey, float offsetFraction) {
        if (comicKey == null || comicKey.isEmpty()) {
            return;
        }
        float sanitized = sanitizeOffset(offsetFraction);
        // Exact float comparison after both sides are clamped, so an unchanged clamped value skips
        // the write.
        if (getOffsetFraction(comicKey) != sanitized) {
            preferences.edit().putFloat("offset_" + storageKey(comicKey), sanitized).apply();
        }
    }

    public void clear(String comicKey) {
        if (comicKey == null || comicKey.isEmpty()) {
            return;
        }
        // Removes the five keys this class writes for the comic.
        preferences.edit()
                .remove(storageKey(comicKey))
                .remove("offset_" + storageKey(comicKey))
                .remove("spread_" + storageKey(comicKey))
                .remove("rtl_" + storageKey(comicKey))
                .remove("cover_" + storageKey(comicKey))
                .apply();
    }

    public boolean isTwoPageLayout(String comicKey) {
        return readBoolean(comicKey, "spread_", false);
    }

    public void setTwoPageLayout(String comicKey, boolean twoPage) {
        writeBoolean(comicKey, "spread_", twoPage, false);
    }

    public boolean isRightToLeft(String comicKey) {
        return readBoolean(comicKey, "rtl_", false);
    }

    public void setRightToLeft(String comicKey, boolean rightToLeft) {
        writeBoolean(comicKey, "rtl_", rightToLeft, false);
    }

    public boolean isCoverSingle(String comicKey) {
        // Defaults to true, unlike the other two flags.
        return readBoolean(comicKey, "cover_", true);
    }

    public void setCoverSingle(String comicKey, boolean coverSingle) {
        writeBoolean(comicKey, "cover_", coverSingle, true);
    }

    public final boolean readBoolean(String comicKey, String prefix, boolean fallback) {
        if (comicKey == null || comicKey.isEmpty()) {
            return fallback;
        }
        try {
            return preferences.getBoolean(prefix + storageKey(comicKey), fallback);
        } catch (ClassCastException ignored) {
            return fallback;
        }
    }

    public final void writeBoolean(String comicKey, String prefix, boolean value, boolean fallback) {
        // Also returns when the stored value already reads back as requested.
        if (comicKey == null || comicKey.isEmpty() || readBoolean(comicKey, prefix, fallback) == value) {
            return;
        }
        String key = prefix + storageKey(comicKey);
        SharedPreferences.Editor editor = preferences.edit();
        if (value == fallback) {
            editor.remove(key);  // store only deviations from the default
        } else {
            editor.putBoolean(key, value);
        }
        editor.apply();
    }

    public static int sanitizeMode(int mode) {
        // Maps 1 and the legacy 2 to vertical and everything else to the default. Example: 5 gives
        // 0.
        return mode == VERTICAL || mode == 2 ? VERTICAL : DEFAULT_MODE;
    }

    public static float sanitizeOffset(float value) {
        // Clamps finite values to the range 0 to 0.999 and turns NaN and infinities into 0.
        // Example: 1.2 gives 0.999 and -0.3 gives 0.
        return Float.isFinite(value) ? Math.max(0f, Math.min(0.999f, value)) : 0f;
    }

    /**
     * Builds mode_ plus 64 lowercase hex digits of the digest of the UTF-8 key; the mode uses this
     * key alone and other settings prepend a prefix, as in offset_mode_ followed by the digits.
     * Returns null if the digest algorithm is missing.
     */
    public final String storageKey(String comicKey) {
        if (comicKey.equals(lastKeySource)) {
            return lastKeyHash;
        }
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256")
                    .digest(comicKey.getBytes(StandardCharsets.UTF_8));
            StringBuilder value = new StringBuilder("mode_");
            final char[] hex = "0123456789abcdef".toCharArray();
            for (byte item : digest) {
                // Each byte gives two digits, high nibble first; masking with 0xff stops sign
                // extension. Example: byte 0xAB gives a then b.
                value.append(hex[(item & 0xff) >>> 4]).append(hex[item & 0x0f]);
            }
            lastKeySource = comicKey;
            lastKeyHash = value.toString();
            return lastKeyHash;
        } catch (NoSuchAlgorithmException error) {
            AppLogger.logWarning("SHA-256 unavailable", error);
            return null;
        }
    }
}

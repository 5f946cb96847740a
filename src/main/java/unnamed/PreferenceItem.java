/*
 * Holds a boolean that is either backed by a key in a PreferenceStore, built around a byte array,
 * or kept as a plain value. savePreference writes to the store and also updates the cached value.
 */
package unnamed;

import android.content.SharedPreferences;

public final class PreferenceItem {
    public final Object dataStore;
    public final String prefKey;
    public boolean loaded;
    public final boolean persistent;
    public boolean value;

    /**
     * The key goes through KeyChecks.requireKey before it is stored; loaded and value both start
     * false.
     */
    public PreferenceItem(PreferenceStore store, String key, boolean persistent) {
        this.dataStore = store;
        KeyChecks.requireKey(key);
        this.prefKey = key;
        this.persistent = persistent;
    }

    /**
     * value is stored as the inverse of the flag, while loaded takes the flag itself. Passing true
     * therefore gives loaded true and value false.
     */
    public PreferenceItem(byte[] data, String key, boolean persistent, boolean value) {
        this.dataStore = data;
        this.prefKey = key;
        this.persistent = persistent;
        this.loaded = value;
        this.value = !value;
    }

    public PreferenceItem(boolean value) {
        this.persistent = false;
        this.prefKey = null;
        this.dataStore = null;
        this.loaded = false;
        this.value = value;
    }

    /**
     * dataStore must be a PreferenceStore, so only instances made by the first constructor can
     * call this. apply() writes asynchronously, while the cached value changes at once.
     */
    public void savePreference (boolean value) {
        SharedPreferences.Editor editor = ((PreferenceStore) this.dataStore).getPreferences().edit();
        editor.putBoolean(this.prefKey, value);
        editor.apply();
        this.value = value;
    }
}

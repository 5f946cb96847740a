/*
 * Caches one long preference under a key, reading the stored value on first access and afterwards
 * returning the field.
 */
package unnamed;

import android.content.SharedPreferences;

import java.util.Objects;

public final class PreferenceLong {
    public final PreferenceStore store;
    public final String key;
    public final int defaultValue;
    public long value;
    public boolean loaded;

    public PreferenceLong(PreferenceStore store, String key, long defaultValue) {
        Objects.requireNonNull(store);
        this.store = store;
        KeyChecks.requireKey(key);
        this.key = key;
        // The cast keeps only the low 32 bits, so defaults should fit in the int range.
        this.defaultValue = (int) defaultValue;
    }

    /**
     * Queues the write with apply and updates the cache at once.
     */
    public final void setValue(long value) {
        SharedPreferences.Editor editor = this.store.getPreferences().edit();
        editor.putLong(this.key, value);
        editor.apply();
        this.value = value;
    }

    public final long getValue() {
        if (!this.loaded) {
            this.loaded = true;
            // Falls back to the default when the key is absent.
            this.value = this.store.getPreferences().getLong(this.key, (long) this.defaultValue);
        }
        return this.value;
    }
}

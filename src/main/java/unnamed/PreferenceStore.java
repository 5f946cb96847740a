// Preferences file behind the preference holders (PreferenceItem, PreferenceLong), opened on first use.
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferenceStore {
    private final Context context;
    private final String name;
    /**
     * Stays null until the first getPreferences call opens the named file.
     */
    private SharedPreferences preferences;

    public PreferenceStore(Context context, String name) {
        this.context = context;
        this.name = name;
    }

    /**
     * Synchronized, so concurrent first calls open and store a single instance. Every later call
     * returns that cached instance.
     */
    public synchronized SharedPreferences getPreferences() {
        if (this.preferences == null) {
            this.preferences = this.context.getSharedPreferences(this.name, Context.MODE_PRIVATE);
        }
        return this.preferences;
    }
}

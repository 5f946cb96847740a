/*
 * Process-wide registry, reached through INSTANCE, that keeps activity records and key records in
 * concurrent maps, along with a listener map and an active flag.
 */
package unnamed;

import android.app.Activity;

import java.util.concurrent.ConcurrentHashMap;

public final class ActivityRegistry {
    public static final ActivityRegistry INSTANCE;

    public final ConcurrentHashMap activityRecords;
    public final ConcurrentHashMap keyRecords;
    public final ConcurrentHashMap listeners;
    public boolean active;

    static {
        INSTANCE = new ActivityRegistry();
    }

    public ActivityRegistry() {
        activityRecords = new ConcurrentHashMap();
        keyRecords = new ConcurrentHashMap();
        listeners = new ConcurrentHashMap();
        active = false;
    }

    /**
     * Removes the activity's record, then the key record stored under that record's key; an
     * activity with no record leaves both maps unchanged.
     */
    public final void unregister(Activity activityObject) {
        ActivityEntry record = (ActivityEntry) activityRecords.remove(activityObject);
        if (record != null) {
            keyRecords.remove(record.key);
        }
    }

}

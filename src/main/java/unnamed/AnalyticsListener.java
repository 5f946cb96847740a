/* Receives analytics events logged by the app (origin, name, parameters, time). */
package unnamed;

import android.os.Bundle;

public abstract class AnalyticsListener {
    // Subclasses name the id listenerId or getId; each form calls the other.
    public int listenerId() {
        return getId();
    }

    public int getId() {
        return listenerId();
    }

    public abstract void onEvent(String origin, String name, Bundle params, long timestamp);
}

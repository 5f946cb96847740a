/* Receives analytics events logged by the app (origin, name, parameters, time). */
package unnamed;

import android.os.Bundle;

public abstract class AnalyticsListener {
    public abstract int listenerId();

    public abstract void onEvent(String origin, String name, Bundle params, long timestamp);
}

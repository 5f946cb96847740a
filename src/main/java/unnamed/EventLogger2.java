/* Logs an analytics event: where it came from, its name, parameters and time. */
package unnamed;

import android.os.Bundle;

public interface EventLogger2 {
    void logEvent(String origin, String name, Bundle params, long timestamp);
}

/* Takes analytics events: the event's parameters and its name. */
package unnamed;

import android.os.Bundle;

public interface EventLogger {
    void logEvent(Bundle bundle, String name);
}

// Receives a logged event: its name, where it came from, its parameters and when it happened.
package unnamed;

import android.os.Bundle;

public interface EventListener {
    void onEvent(String eventName, String origin, Bundle params, long timestampMillis);
}

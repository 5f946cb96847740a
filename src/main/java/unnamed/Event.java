/* A lifecycle event, named as AndroidX's Lifecycle.Event. */
package unnamed;

import androidx.lifecycle.Lifecycle;

public enum Event {
    ON_CREATE, ON_START, ON_RESUME, ON_PAUSE, ON_STOP, ON_DESTROY, ON_ANY;

    public static Event of(Lifecycle.Event event) {
        return valueOf(event.name());
    }
}

/* The crash reporter's event store: there is no report server (see CrashReporter), so each persisted event goes to the app's log. */
package unnamed;

import android.util.Log;

public final class EventPersistence {
    public void persistEvent(Object event, String sessionId, boolean highPriority) {
        Log.w(ErrorLogger.TAG, (highPriority ? "Urgent event" : "Event") + " for session " + sessionId + ": " + event);
    }
}

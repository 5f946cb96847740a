// Stand-in for the analytics SDK's event session (not served): no analytics server, events go to the log.
package unnamed;

import android.os.Bundle;
import android.util.Log;

public final class ScionSession {

    public ScionSession() {
    }

    /** Runs an analytics task at once; there is no upload queue. */
    public void execute(Runnable task) {
        task.run();
    }

    void log(String origin, String name, Bundle params) {
        Log.i("Analytics", (origin == null ? "app" : origin) + " event " + name + " " + params);
    }
}

// Stand-in for the analytics SDK's log-event task (not served): it writes the event to the log through its session.
package unnamed;

import android.os.Bundle;

public final class LogEventTask implements Runnable {
    public final ScionSession session;
    public final String origin;
    public final String name;
    public final Bundle params;

    public LogEventTask(ScionSession session, String origin, Object unusedA, Object unusedB, String name, Bundle params,
                        boolean unusedC, boolean unusedD) {
        this.session = session;
        this.origin = origin;
        this.name = name;
        this.params = params;
    }

    @Override
    public void run() {
        session.log(origin, name, params);
    }
}

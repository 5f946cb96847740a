/*
 * Abstract base that holds an activity, a request code and saved state for a pending result.
 * Subclasses decide readiness in isReady and react to events in onEvent.
 */
package unnamed;

import android.os.Bundle;

public abstract class SavedResultHolder {
    public final Bundle savedResultState;
    public final HostActivity retained;
    public final HostActivity reference;
    public boolean done;
    public Boolean resumed;
    public final int requestCode;

    public SavedResultHolder(HostActivity activity, int requestCode,
                             Bundle savedResultState) {
        retained = activity;
        // Both fields refer to the same activity object.
        reference = retained;
        // A new holder starts as resumed and not done.
        resumed = Boolean.TRUE;
        done = false;
        this.requestCode = requestCode;
        this.savedResultState = savedResultState;
    }

    public abstract void onEvent(Activity2 a);

    public abstract boolean isReady();
}

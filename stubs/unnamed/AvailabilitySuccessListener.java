// Stand-in listener for a module-availability answer; the answer is only logged.
package unnamed;

import android.util.Log;

public final class AvailabilitySuccessListener {
    public void onSuccess(Object response) {
        Log.d("ModuleAvailability", "available: " + response);
    }
}

/* A registered activity-result callback together with the contract that parses its results. */
package unnamed;

import androidx.activity.result.contract.ActivityResultContract;

public final class CallbackEntry {
    public final ActivityResultCallback listener;
    public final ActivityResultContract contract;

    public CallbackEntry(ActivityResultCallback listener, ActivityResultContract contract) {
        this.listener = listener;
        this.contract = contract;
    }
}

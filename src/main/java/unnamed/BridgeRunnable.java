// Runs a DjVu page bridge report on the UI thread: 0 document loaded, 1 load failed (the file can't be decoded), 2 page layout ready.
package unnamed;

import net.telrario.officereader.R;
import net.telrario.officereader.ui.activities.ViewDjvuActivity;

public final class BridgeRunnable implements Runnable {
    public final ViewDjvuActivity.JSBridge bridge;
    public final byte kind;

    public BridgeRunnable(ViewDjvuActivity.JSBridge bridge, byte kind) {
        this.bridge = bridge;
        this.kind = kind;
    }

    @Override
    public void run() {
        ViewDjvuActivity activity = bridge.activity;
        // A report whose token belongs to an earlier load is dropped, so a slow page cannot change
        // the state of a newer document.
        if (!activity.isCurrentLoad(bridge.token)) return;
        switch (kind) {
            case 0:
                activity.documentReady = true;
                // Case 0 and the default each set their own flag and then call
                // maybeRestoreReading, so it is tried after either report, in whichever order they
                // arrive.
                activity.maybeRestoreReading(bridge.token);
                break;
            case 1:
                // Controls are disabled and the loading view hidden before finishing, so nothing
                // acts on the failed document in the meantime.
                activity.documentReady = false;
                activity.updateControlsEnabled(false);
                activity.showLoadingView(false);
                ToastHelper.show(activity, R.string.err_msg_open_failed);
                activity.finish();
                break;
            // Any kind other than 0 or 1 is handled as layout ready.
            default:
                activity.scrollRestored = true;
                activity.maybeRestoreReading(bridge.token);
                break;
        }
    }
}

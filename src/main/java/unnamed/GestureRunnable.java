// Records on the UI thread whether a selection gesture is under way in the DjVu page.
package unnamed;

import net.telrario.officereader.ui.activities.ViewDjvuActivity;

public final class GestureRunnable implements Runnable {
    public final ViewDjvuActivity.JSBridge bridge;
    public final boolean active;
    public final byte kind;

    public GestureRunnable(ViewDjvuActivity.JSBridge bridge, boolean active, byte kind) {
        this.bridge = bridge;
        this.active = active;
        this.kind = kind;
    }

    @Override
    public void run() {
        ViewDjvuActivity activity = bridge.activity;
        if (!activity.isCurrentLoad(bridge.token)) return;
        activity.selectionPending = active;
        activity.updateSelectionEnabled();
    }
}

/* "Cancel" on a dialog that the screen cannot go on without: closes the screen. */
package unnamed;

import android.app.Activity;

public final class DialogActionHandler implements Runnable {
    public final byte kind;
    public final Activity activity;

    public DialogActionHandler(byte kind, Activity activity) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void run() {
        if (!activity.isFinishing()) {
            activity.finish();
        }
    }
}

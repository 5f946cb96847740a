package unnamed;

import android.app.Activity;

import java.util.concurrent.atomic.AtomicBoolean;

/** Runs a sheet's keep-editing action once, when the shared flag is still unclaimed and the activity is alive. */
public final class CancelAction implements Runnable {
    public final AtomicBoolean claimed;
    public final Activity activity;
    public final Runnable action;
    public final byte kind;

    public CancelAction(AtomicBoolean claimed, Activity activity, Runnable action, byte kind) {
        this.claimed = claimed;
        this.activity = activity;
        this.action = action;
        this.kind = kind;
    }

    @Override
    public void run() {
        if (claimed.compareAndSet(false, true) && !activity.isFinishing() && !activity.isDestroyed() && action != null) {
            action.run();
        }
    }
}

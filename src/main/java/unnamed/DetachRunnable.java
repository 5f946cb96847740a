/* Detaches a lifecycle observer from its activity once the thing it watched is gone (kind 9: a password prompt). */
package unnamed;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.LifecycleObserver;

public final class DetachRunnable implements Runnable {
    public final AppCompatActivity activity;
    public final LifecycleObserver observer;
    public final byte kind;

    public DetachRunnable(AppCompatActivity activity, LifecycleObserver observer, byte kind) {
        this.activity = activity;
        this.observer = observer;
        this.kind = kind;
    }

    @Override
    public void run() {
        activity.getLifecycle().removeObserver(observer);
    }
}

package unnamed;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;

// Undoes a dialog's tie to its activity's lifecycle; runs its work once, however often it is run.
public final class DismissAction implements Runnable {
    public final Lifecycle lifecycle;
    public final LifecycleObserver observer;
    public boolean done;

    public DismissAction(Lifecycle lifecycle, LifecycleObserver observer) {
        this.lifecycle = lifecycle;
        this.observer = observer;
    }

    @Override
    public void run() {
        if (done) return;
        done = true;
        lifecycle.removeObserver(observer);
    }
}

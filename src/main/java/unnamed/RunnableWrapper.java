package unnamed;

import android.os.Handler;
import android.os.Looper;

// Runs the wrapped runnable on the main thread, at once when already there.
public final class RunnableWrapper implements Runnable {
    public final Runnable target;
    public final byte kind;

    public RunnableWrapper(Runnable target, byte kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public void run() {
        if (target == null) return;
        if (Looper.myLooper() == Looper.getMainLooper()) {
            target.run();
        } else {
            new Handler(Looper.getMainLooper()).post(target);
        }
    }
}

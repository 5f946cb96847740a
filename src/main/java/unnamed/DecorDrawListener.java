/* Marks the registry attached once an activity's window draws its first frame, then removes itself. */
package unnamed;

import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewTreeObserver;

public final class DecorDrawListener implements ViewTreeObserver.OnDrawListener, Runnable {
    public final DrawListenerRegistry registry;
    public final View decorView;
    public boolean done;

    public DecorDrawListener(DrawListenerRegistry registry, View decorView) {
        this.registry = registry;
        this.decorView = decorView;
    }

    @Override
    public void onDraw() {
        if (done) return;
        done = true;
        registry.attached = true;
        // A draw listener may not be removed while the tree is drawing, so removal is posted.
        new Handler(Looper.getMainLooper()).post(this);
    }

    @Override
    public void run() {
        decorView.getViewTreeObserver().removeOnDrawListener(this);
    }
}

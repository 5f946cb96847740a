/*
 * start registers the watcher on the view's tree observer, and each pre-draw pass checks the view
 * for a layout with non-zero width and height. When that holds, stop unregisters the watcher and
 * the callback is posted, so it runs after this draw pass rather than inside it. Calling stop
 * earlier cancels the wait.
 */
package unnamed;

import android.view.View;
import android.view.ViewTreeObserver;

// Runs a callback once, when the watched view has been laid out with a size and is about to draw.
public final class LayoutWatcher implements ViewTreeObserver.OnPreDrawListener {
    public final View view;
    public final Runnable callback;
    public boolean stopped;

    public LayoutWatcher(View view, Runnable callback) {
        this.view = view;
        this.callback = callback;
    }

    public static LayoutWatcher start(View view, Runnable callback) {
        LayoutWatcher watcher = new LayoutWatcher(view, callback);
        view.getViewTreeObserver().addOnPreDrawListener(watcher);
        return watcher;
    }

    @Override
    public boolean onPreDraw() {
        if (!stopped && view.isLaidOut() && view.getWidth() > 0 && view.getHeight() > 0) {
            stop();
            view.post(callback);
        }
        // Returning true lets every frame draw; the watcher never cancels one.
        return true;
    }

    public void stop() {
        stopped = true;
        ViewTreeObserver observer = view.getViewTreeObserver();
        // Removing a listener from an observer that is no longer alive throws, so a stale observer
        // is skipped.
        if (observer.isAlive()) {
            observer.removeOnPreDrawListener(this);
        }
    }
}

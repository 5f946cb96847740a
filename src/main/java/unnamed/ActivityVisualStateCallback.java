/*
 * Connects a WebView's visual-state completion back to ViewTextActivity. The constructor captures
 * the request id, file path and render generation in effect when the callback was posted, and
 * onComplete checks them against the activity's state at completion time.
 */
package unnamed;

import android.webkit.WebView;

import net.telrario.officereader.ui.activities.TextViewRestoreRunnable;
import net.telrario.officereader.ui.activities.ViewTextActivity;

/**
 * Runs the ready callback once the visual state is complete, but only if the
 * activity still shows the same request and render token.
 */
public final class ActivityVisualStateCallback extends WebView.VisualStateCallback {
    public final ViewTextActivity activity;
    public final long requestId;
    public final String filePath;
    /**
     * Compared with activity.renderToken in onComplete, so any later render that changes the token
     * turns this callback into a no-op.
     */
    public final long generation;
    public final TextViewRestoreRunnable onReady;

    public ActivityVisualStateCallback(ViewTextActivity activity, long requestId,
                                String filePath, long generation,
                                TextViewRestoreRunnable onReady) {
        this.activity = activity;
        this.requestId = requestId;
        this.filePath = filePath;
        this.generation = generation;
        this.onReady = onReady;
    }

    @Override
    public final void onComplete(long callbackId) {
        int state = ViewTextActivity.DEFAULT_STATE;
        // All three conditions must hold, and a null onReady is skipped rather than run;
        // callbackId is not consulted.
        if (activity.isLoadedFor(requestId, filePath)
                && generation == activity.renderToken && onReady != null) {
            onReady.run();
        }
    }
}

/*
 * Hands its two flags unchanged to BaseViewerActivity.showLoadingView when run: whether to show
 * the loading view, and whether to refresh the options once loading completes. The call happens on
 * whichever thread runs the task.
 */
package unnamed;

import net.telrario.officereader.ui.activities.BaseViewerActivity;

// Shows or hides a viewer's loading view on the main thread.
public final class LoadingViewRunnable implements Runnable {
    public final BaseViewerActivity activity;
    public final boolean show;
    public final boolean refreshOptionsOnComplete;
    public final byte kind;

    public LoadingViewRunnable(BaseViewerActivity activity, boolean show, boolean refreshOptionsOnComplete, byte kind) {
        this.activity = activity;
        this.show = show;
        this.refreshOptionsOnComplete = refreshOptionsOnComplete;
        this.kind = kind;
    }

    @Override
    public void run() {
        activity.showLoadingView(show, refreshOptionsOnComplete);
    }
}

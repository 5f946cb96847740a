/* Debounces the Markdown viewer's find-in-page: runs the latest query once typing pauses (DelayedRunnable kind 16). */
package unnamed;

import net.telrario.officereader.ui.activities.ViewMarkDownActivity;

public final class MarkdownSearchTask {
    public static final long DELAY_MS = 300;
    public final Object activity;

    public MarkdownSearchTask(ViewMarkDownActivity activity) {
        this.activity = activity;
    }

    /** Replaces any pending search with this query. */
    public final void schedule(String query) {
        ViewMarkDownActivity markDownActivity = (ViewMarkDownActivity) activity;
        markDownActivity.cancelPendingRunnable();
        markDownActivity.lastSearchQuery = query;
        DelayedRunnable runnable = new DelayedRunnable(this, query, (byte) 16);
        markDownActivity.pendingRunnable = runnable;
        markDownActivity.mainHandler.postDelayed(runnable, DELAY_MS);
    }
}

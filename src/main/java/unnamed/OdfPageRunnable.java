// Runs after the ODF writer page view was switched: marks the load visually ready and refreshes the page counter.
package unnamed;

import net.telrario.officereader.ui.activities.ViewOdfActivity;

public final class OdfPageRunnable implements Runnable {
    public final ViewOdfActivity activity;
    public final int loadGeneration;
    public final String path;
    public final byte action;

    public OdfPageRunnable(ViewOdfActivity activity, int loadGeneration, String path, byte action) {
        this.activity = activity;
        this.loadGeneration = loadGeneration;
        this.path = path;
        this.action = action;
    }

    @Override
    public void run() {
        if (!activity.isCurrentLoad(loadGeneration, path)) return;
        activity.onPageVisualReady(loadGeneration, path);
        activity.refreshReadingDisplayOptions();
        activity.updatePageCounter();
    }
}

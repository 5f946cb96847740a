// The ODF viewer's scroll restore for one load (generation and path), which its visual-state callbacks check against;
// run once the position is restored, it makes the load's page ready.
package unnamed;

import net.telrario.officereader.ui.activities.ViewOdfActivity;

public final class ScrollRestoreTask implements Runnable {
    public final ViewOdfActivity activity;
    public final int loadKey;
    public final String loadSource;

    public ScrollRestoreTask(ViewOdfActivity activity, int loadKey, String loadSource) {
        this.activity = activity;
        this.loadKey = loadKey;
        this.loadSource = loadSource;
    }

    @Override
    public void run() {
        if (!activity.isCurrentLoad(loadKey, loadSource)) return;
        activity.restoringPosition = false;
        activity.readingOptionsPending = false;
        activity.requestVisualReady();
    }
}

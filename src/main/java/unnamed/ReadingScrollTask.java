// Main-thread half of the PGN page's reading-scroll report: keeps the page's scroll offset for saving and restoring.
package unnamed;

import net.telrario.officereader.ui.activities.ViewPgnActivity;

public final class ReadingScrollTask implements Runnable {
    public final ReaderScriptBridge bridge;
    public final String pathHash;
    public final float scrollY;
    public final float offset;

    public ReadingScrollTask(ReaderScriptBridge bridge, String pathHash, float scrollY, float offset) {
        this.bridge = bridge;
        this.pathHash = pathHash;
        this.scrollY = scrollY;
        this.offset = offset;
    }

    @Override
    public void run() {
        ViewPgnActivity activity = bridge.activity;
        // Only the current load's page, once ready, moves the kept offset.
        if (activity.isCurrentLoad(bridge.pageIndex, activity.documentUrl) && activity.readingOptionsReady) {
            activity.scrollY = Math.round(scrollY);
        }
    }
}

// Main-thread half of the PGN page's scrollbar report (kind 1): moves the reading scroll handle to position/range.
package unnamed;

import net.telrario.officereader.ui.activities.ViewPgnActivity;

/**
 * Truncates a double scrollbar report from the page to the ints that the PGN scroll handle takes.
 */
public final class ScrollbarTask implements Runnable {
    public final ReaderScriptBridge bridge;
    public final double position;
    public final double range;
    public final byte kind;

    public ScrollbarTask(ReaderScriptBridge bridge, double position, double range, byte kind) {
        this.bridge = bridge;
        this.position = position;
        this.range = range;
        this.kind = kind;
    }

    @Override
    public void run() {
        ViewPgnActivity activity = bridge.activity;
        // The report is dropped if the bridge's page index no longer matches the activity's
        // current load of its document, or if the PGN scroll handle is gone.
        if (!activity.isCurrentLoad(bridge.pageIndex, activity.documentUrl) || activity.pgnScrollHandle == null) return;
        // The int casts truncate toward zero, so a position of 12.9 reaches the handle as 12.
        activity.pgnScrollHandle.updateScroll((int) position, (int) range);
    }
}

package unnamed;

import net.telrario.officereader.ui.activities.ViewOfficeActivity;
import net.telrario.officereader.ui.views.ReadingScrollHandle;

/**
 * Posted by ViewOfficeActivity.refreshWordPages so it runs after pending layout: shows or hides the
 * reading scroll handle as the scrollbar preference asks, then syncs its position with the Word
 * view. The kind byte is kept for the caller's signature; only one kind exists.
 */
public final class WordPagesRefreshRunnable implements Runnable {
    private final ViewOfficeActivity activity;
    private final boolean visible;
    private final byte kind;

    public WordPagesRefreshRunnable(ViewOfficeActivity activity, boolean visible, byte kind) {
        this.activity = activity;
        this.visible = visible;
        this.kind = kind;
    }

    @Override
    public void run() {
        if (activity.isFinishing() || activity.isDestroyed()) {
            return;
        }
        ReadingScrollHandle handle = activity.readingScrollHandle;
        if (handle == null) {
            return;
        }
        handle.setEnabled(visible);
        if (visible) {
            activity.syncReadingScroll(false);
        } else {
            handle.hide();
        }
    }
}

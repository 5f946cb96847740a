package unnamed;

import net.telrario.office.wp.control.Word;
import net.telrario.officereader.ui.activities.ViewOfficeActivity;

// Runs on the frame after a programmatic jump in a Word view: if no newer jump came meanwhile, the
// scroll handle follows the view again and is synced to where the jump landed.
public final class WordScrollRunnable implements Runnable {
    public final byte kind;
    public final long token;
    public final ViewOfficeActivity activity;
    public final Word word;

    public WordScrollRunnable(byte kind, long token, ViewOfficeActivity activity, Word word) {
        this.kind = kind;
        this.token = token;
        this.activity = activity;
        this.word = word;
    }

    @Override
    public void run() {
        if (activity.pageNavToken != token || activity.isFinishing() || activity.isDestroyed()) return;
        activity.pageChangeSuppressed = false;
        activity.syncReadingScroll(false);
    }
}

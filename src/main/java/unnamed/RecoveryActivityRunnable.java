package unnamed;

import net.telrario.officereader.ui.activities.ViewLegacyWordRecoveryActivity;

/**
 * Close button of the recovery viewer's parse-error dialog: the recovery activity has nothing to
 * show, so it finishes. The kind byte is kept for the caller's signature; only one kind exists.
 */
public final class RecoveryActivityRunnable implements Runnable {
    private final byte kind;
    private final ViewLegacyWordRecoveryActivity activity;

    public RecoveryActivityRunnable(byte kind, ViewLegacyWordRecoveryActivity activity) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public void run() {
        if (!activity.isFinishing()) {
            activity.finish();
        }
    }
}

/*
 * One class serves two cancel paths: a dialog cancel picks its action by kind, while a
 * CancellationSignal cancel always treats the target as a file read. The two-argument constructor
 * fills only kind and target; the four-argument one fills only the once flag, activity and action,
 * which kind 0 reads.
 */
package unnamed;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.CancellationSignal;

import java.util.concurrent.atomic.AtomicBoolean;

import net.telrario.officereader.ui.PasswordDialog;

/**
 * What a cancel does, by kind: 0 runs a message dialog's neutral action once, 1 stops a print
 * read, 3 runs the keep-editing action, 4 closes the password prompt as cancelled.
 */
public final class CancelListener implements DialogInterface.OnCancelListener, CancellationSignal.OnCancelListener {
    public final byte kind;
    public final Object target;
    /**
     * Shared with other listeners of the same dialog, so only one of them runs its action.
     */
    private final AtomicBoolean once;
    private final Activity activity;
    private final Runnable action;

    public CancelListener(byte kind, Object target) {
        this.kind = kind;
        this.target = target;
        this.once = null;
        this.activity = null;
        this.action = null;
    }

    public CancelListener(AtomicBoolean once, Activity activity, Runnable action, byte kind) {
        this.kind = kind;
        this.target = null;
        this.once = once;
        this.activity = activity;
        this.action = action;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        switch (kind) {
            case 0:
                // The flag is claimed before the activity check, so a dead activity still uses up
                // the single run.
                if (once.compareAndSet(false, true) && ActivityUtils.isActivityAlive(activity) && action != null) {
                    action.run();
                }
                break;
            case 4:
                ((PasswordDialog) target).dismissWithCallback();
                break;
            default:
                // A target that is not a Runnable makes the cancel do nothing.
                if (target instanceof Runnable) {
                    ((Runnable) target).run();
                }
                break;
        }
    }

    @Override
    public void onCancel() {
        ((CancelableFileRead) target).cancel();
    }
}

/* Main-thread step after a UDF document failed to load: reports it and shows why (encrypted, or the classified failure), closing the viewer. */
package unnamed;

import net.telrario.office.system.DocumentFailure;
import net.telrario.officereader.R;
import net.telrario.officereader.ui.AppMessageDialog;
import net.telrario.officereader.ui.activities.ViewUdfActivity;

/**
 * Runs on the main thread after a UDF load fails, and only if its generation is still the
 * activity's current load. It hides the loading view, disables the content and shows a dialog
 * whose Close button finishes the activity. An encrypted document gets the encrypted message and
 * is not reported. Any other failure is classified and reported under "udf", then its classified
 * message is shown.
 */
public final class UdfErrorTask implements Runnable {
    public final ViewUdfActivity activity;
    public final int generation;
    public final Throwable failure;
    public final boolean encrypted;
    public final byte kind;

    public UdfErrorTask(ViewUdfActivity activity, int generation, Throwable failure, boolean encrypted, byte kind) {
        this.activity = activity;
        this.generation = generation;
        this.failure = failure;
        this.encrypted = encrypted;
        this.kind = kind;
    }

    @Override
    public final void run() {
        // A task from an older generation returns here and changes nothing in the view.
        if (!activity.isCurrentLoad(generation)) return;
        activity.showLoadingView(false);
        activity.setContentEnabled(false);
        int message;
        if (encrypted) {
            message = R.string.udf_encrypted;
        } else {
            DocumentFailure classified = DocumentFailure.classify(failure, true);
            // A cancelled load stops here with no report and no dialog, but the loading view is
            // already hidden and the content disabled.
            if (classified == DocumentFailure.CANCELLED) return;
            // Reporting is best effort: an Exception or OutOfMemoryError from the reporter is
            // swallowed, so the dialog is still shown.
            try {
                activity.failureReporter.report(failure, true, "udf");
            } catch (Exception | OutOfMemoryError ignored) {
            }
            message = classified.messageRes;
        }
        AppMessageDialog.show(activity, R.string.app_name, message, R.string.lbl_close, activity::finish, 0, null);
    }
}

/*
 * Chooses one of three FileSelectionActions calls from the action and runs it on whatever thread
 * invokes run. The observer then gets an ActionOutcome through the UI executor, including when the
 * action throws a RuntimeException.
 */
package unnamed;

import android.content.Context;

import java.util.List;
import java.util.concurrent.Executor;

import net.telrario.officereader.ui.selection.ActionOutcome;
import net.telrario.officereader.ui.selection.FileSelectionActions;
import net.telrario.officereader.ui.selection.SelectedFile;
import net.telrario.officereader.ui.selection.ShareResultObserver;

// Runs a selection action (share, delete, remove from recent or starred) off the main thread and
// delivers its outcome on the UI executor.
public final class FileActionTask implements Runnable {
    public final FileSelectionActions.Action action;
    public final Context context;
    public final List<SelectedFile> files;
    public final ShareResultObserver observer;
    public final Executor uiExecutor;

    public FileActionTask(FileSelectionActions.Action action, Context context, List<SelectedFile> files,
                          ShareResultObserver observer, Executor uiExecutor) {
        this.action = action;
        this.context = context;
        this.files = files;
        this.observer = observer;
        this.uiExecutor = uiExecutor;
    }

    @Override
    public void run() {
        ActionOutcome outcome;
        try {
            // SHARE and DELETE have their own calls. Every other action goes to
            // removeFromRecentOrStarred, which receives the action to tell recent from starred.
            if (action == FileSelectionActions.Action.SHARE) {
                outcome = FileSelectionActions.shareFiles(context, files, observer);
            } else if (action == FileSelectionActions.Action.DELETE) {
                outcome = FileSelectionActions.deleteFiles(context, files, observer);
            } else {
                outcome = FileSelectionActions.removeFromRecentOrStarred(files, observer, action);
            }
        } catch (RuntimeException e) {
            ErrorLogger.log(e);
            outcome = new ActionOutcome(FileSelectionActions.failAll(files, FileSelectionActions.Reason.UNAVAILABLE), null);
        }
        // The lambda needs an effectively final copy because outcome is assigned in several
        // branches.
        final ActionOutcome result = outcome;
        uiExecutor.execute(() -> observer.deliverResult(result));
    }
}

package unnamed;

import java.util.List;

import net.telrario.officereader.R;
import net.telrario.officereader.ui.selection.FileSelectionActions;
import net.telrario.officereader.ui.selection.FileSelectionController;
import net.telrario.officereader.ui.selection.FileSelectionDelegate;
import net.telrario.officereader.ui.selection.SelectedFile;

// Confirmation of the selection's delete or list-removal dialog: runs the action on the files shown in
// that dialog, then drops the done files from the list and reports any that failed.
public final class FileSelectionTask implements Runnable, FileSelectionActions.Callback {
    public final FileSelectionController controller;
    public final int dialogId;
    public final FileSelectionDelegate delegate;
    public final int generation;
    public final List<SelectedFile> files;
    public final FileSelectionActions.Action action;

    public FileSelectionTask(FileSelectionController controller, int dialogId, FileSelectionDelegate delegate,
                             int generation, List<SelectedFile> files, FileSelectionActions.Action action) {
        this.controller = controller;
        this.dialogId = dialogId;
        this.delegate = delegate;
        this.generation = generation;
        this.files = files;
        this.action = action;
    }

    @Override
    public void run() {
        FileSelectionController c = controller;
        // A dialog from an older selection, or one already replaced, does nothing.
        if (c.dialogGeneration != dialogId || c.selectionGeneration != generation || !c.isActive(delegate)
                || c.busy || !c.isStartedAndUsable()) {
            return;
        }
        c.busy = true;
        // Kept while the action runs: the list may drop the done files before the result comes.
        c.retainActions = true;
        c.refreshUi();
        FileSelectionActions.perform(c.activity, files, action, this);
    }

    @Override
    public void onComplete(FileSelectionActions.Result result) {
        FileSelectionController c = controller;
        if (c.destroyed) {
            return;
        }
        c.busy = false;
        c.retainActions = false;
        if (!result.getSucceeded().isEmpty() && delegate.listItemsRemovedListener != null) {
            delegate.listItemsRemovedListener.accept(result.getSucceeded());
        }
        if (result.getFailedCount() > 0) {
            c.showMessage(FileSelectionController.actionLabel(action), c.activity.getString(
                    R.string.file_selection_action_failed, result.getFailedCount()));
        }
        if (c.isActive(delegate) && result.getFailedCount() == 0) {
            c.clear();
        } else {
            c.refreshUi();
        }
    }
}

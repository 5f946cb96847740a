/* Runs when the code editor's save error dialog is closed: brings the screen back in step with the view model. */
package unnamed;

import net.telrario.officereader.ui.activities.edit.EditCodeActivity;

public final class ErrorDialogAction implements Runnable {
    public final byte kind;
    public final EditCodeActivity activity;

    public ErrorDialogAction(EditCodeActivity activity, byte kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void run() {
        if (!activity.destroyed) {
            activity.syncEditorState();
        }
    }
}

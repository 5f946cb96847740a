/*
 * Runs one of three HTML editor steps by kind. Any kind other than 1 or 2 shows the load-error
 * dialog, and that dialog's action is a new kind-1 runnable that finishes the screen.
 */
package unnamed;

import net.telrario.officereader.R;
import net.telrario.officereader.ui.MarkdownUnsavedChangesDialog;
import net.telrario.officereader.ui.activities.edit.EditHtmlActivity;

/** The HTML editor's steps: 1 close after a load error, 2 close once the page's edits are flushed (asking about unsaved changes), 3 no web message support. */
public final class ActivityRunnable implements Runnable {
    public final EditHtmlActivity activity;
    public final byte kind;

    public ActivityRunnable(EditHtmlActivity activity, byte kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void run() {
        EditHtmlActivity a = activity;
        switch (kind) {
            case 1:
                a.finish();
                break;
            case 2:
                // With nothing unsaved, the draft is dropped and the screen closes without a
                // prompt.
                if (!a.viewModel.isDirty()) {
                    a.discardDraftAndFinish();
                    return;
                }
                // Keeps a second prompt from stacking when this step runs again while the first
                // one is still showing.
                if (a.dialog != null && a.dialog.isShowing()) {
                    return;
                }
                // The three actions are: save and then close through exitAfterSave (copy-only
                // documents go through save-as, the others overwrite the original), keep editing
                // by clearing that flag, or discard.
                a.dialog = MarkdownUnsavedChangesDialog.show(a, a.viewModel.getFileName(), a.viewModel.isCopyOnly(),
                        () -> {
                            a.exitAfterSave = true;
                            if (a.viewModel.isCopyOnly()) a.requestSaveAs();
                            else a.viewModel.saveOriginal();
                        },
                        () -> a.exitAfterSave = false,
                        a::discardDraftAndFinish);
                break;
            default:
                a.showErrorDialog(R.string.html_edit_load_error, new ActivityRunnable(a, (byte) 1));
                break;
        }
    }
}

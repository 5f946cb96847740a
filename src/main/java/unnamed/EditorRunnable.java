package unnamed;

import net.telrario.officereader.R;
import net.telrario.officereader.ui.activities.edit.EditXsvActivity;

/**
 * The CSV/TSV editor's posted steps, by kind: 0 no web message support (editor unavailable), 2 go
 * on with back after a snapshot, 3 close, 4 save after a snapshot, 5 open the copy picker after a
 * snapshot, 6 save from the unsaved sheet and close, 7 keep editing, 8 discard and close, 9 the
 * snapshot reply did not come.
 */
public final class EditorRunnable implements Runnable {
    public final EditXsvActivity activity;
    public final byte kind;

    public EditorRunnable(EditXsvActivity activity, byte kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void run() {
        EditXsvActivity a = activity;
        switch (kind) {
            case 0:
                a.editorUnavailable = true;
                a.updateUi();
                a.showLoadErrorDialog(R.string.xsv_edit_load_error, new EditorRunnable(a, (byte) 3));
                break;
            case 2:
                a.handleBackPress();
                break;
            case 3:
                a.finish();
                break;
            case 4:
                if (a.viewModel.isCopyOnly()) a.openSaveCopyPicker();
                else a.viewModel.saveOriginal();
                a.updateUi();
                break;
            case 5:
                a.openSaveCopyPicker();
                break;
            case 6:
                a.exitAfterSave = true;
                a.requestSnapshot(new EditorRunnable(a, (byte) 4));
                break;
            case 7:
                a.exitAfterSave = false;
                break;
            case 8:
                a.viewModel.discardDraft();
                a.finish();
                break;
            case 9:
                if (a.pendingFlushId == 0) break;
                a.pendingFlushId = 0;
                a.afterSnapshot = null;
                a.exitAfterSave = false;
                a.updateUi();
                a.showSaveErrorDialog(false);
                break;
        }
    }
}

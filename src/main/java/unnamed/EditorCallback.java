package unnamed;

import androidx.activity.result.ActivityResult;

import android.content.Intent;

import net.telrario.officereader.ui.activities.edit.EditLargeTextActivity;

/**
 * The large-text editor's posted steps, by kind: 0 the page did not answer a snapshot request,
 * 2 save from the unsaved sheet and close, 3 keep editing, 4 discard and close, 5 close after a
 * snapshot, 6 the save-as picker's result.
 */
public final class EditorCallback implements Runnable, ActivityResultListener {
    public final EditLargeTextActivity activity;
    public final byte kind;

    public EditorCallback(EditLargeTextActivity activity, byte kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void run() {
        EditLargeTextActivity a = activity;
        switch (kind) {
            case 0:
                a.cancelPendingSnapshot();
                a.refreshState();
                break;
            case 2:
                a.leavePending = true;
                a.runAfterSnapshot(() -> save(a));
                break;
            case 3:
                a.leavePending = false;
                break;
            case 4:
                a.viewModel.discardOnExit();
                a.finish();
                break;
            case 5:
                a.closeOrConfirm();
                break;
        }
    }

    /** Saves over the file, or asks for a copy's place when the file can't be written. */
    static void save(EditLargeTextActivity a) {
        if (a.viewModel.copyOnly()) a.saveCopy();
        else a.viewModel.save(null);
    }

    @Override
    public void onActivityResult(Object resultObject) {
        EditLargeTextActivity a = activity;
        if (!a.pickerOpen) {
            return;
        }
        a.pickerOpen = false;
        ActivityResult result = (ActivityResult) resultObject;
        Intent data = result.getData();
        if (result.getResultCode() != -1 || data == null || data.getData() == null) {
            a.leavePending = false;
        } else {
            a.viewModel.save(data.getData());
        }
        a.refreshState();
    }
}

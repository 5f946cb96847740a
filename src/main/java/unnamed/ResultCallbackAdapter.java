package unnamed;

import androidx.activity.result.ActivityResult;

import android.app.Activity;
import android.net.Uri;

import androidx.activity.result.ActivityResultCallback;

import java.io.File;

import net.telrario.officereader.ui.PasswordDialog;
import net.telrario.officereader.ui.activities.RecoveredWorkbookSaveModel;
import net.telrario.officereader.ui.activities.ViewOfficeActivity;

/**
 * The office viewer's two answers from outside the activity:
 * <ul>
 * <li>the password dialog's submit, which opens the encrypted file with that password;</li>
 * <li>the create-document picker for a recovered workbook copy. A picked content URI passes the
 * prepared temporary copy to the save job (PrintExportTask kind 5) on the model's executor; a
 * cancelled pick drops the temporary copy and returns the save to IDLE so the button works
 * again.</li>
 * </ul>
 */
public final class ResultCallbackAdapter implements PasswordDialog.OnSubmitListener, ActivityResultCallback<Object> {
    private final ViewOfficeActivity activity;

    public ResultCallbackAdapter(ViewOfficeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSubmit(String password) {
        activity.openWithPassword(password);
    }

    @Override
    public void onActivityResult(Object result) {
        RecoveredWorkbookSaveModel model = activity.recoveredWorkbookSave;
        if (model == null || model.state.getValue() != SaveState.PICKING) {
            return;
        }
        Uri target = null;
        if (result instanceof ActivityResult) {
            ActivityResult activityResult = (ActivityResult) result;
            if (activityResult.getResultCode() == Activity.RESULT_OK && activityResult.getData() != null) {
                target = activityResult.getData().getData();
            }
        }
        File tempFile = model.tempFile;
        if (target == null || tempFile == null) {
            if (tempFile != null) {
                tempFile.delete();
            }
            model.tempFile = null;
            model.state.setValue(target == null ? SaveState.IDLE : SaveState.FAILED);
            return;
        }
        // The job deletes the temporary copy when it is done, so the model lets go of it here.
        model.tempFile = null;
        model.state.setValue(SaveState.PREPARING);
        model.executor.execute(new PrintExportTask(model, tempFile, model.outputFile, model.extension,
                model.sourceUri, target, (byte) 5));
    }
}

/*
 * Click handler for ViewOfficeActivity that saves a recovered workbook copy or shares the file,
 * chosen by kind. Save collects the workbook's recovered bytes and copy proof and fills
 * RecoveredWorkbookSaveModel with the output file, source URI and extension. It then moves the
 * model's state from IDLE to PREPARING and hands a BackgroundTask to the model's executor. Share
 * passes a file path to ShareItemExecutor.
 */
package net.telrario.officereader.ui.activities;

import android.net.Uri;
import android.view.View;

import java.io.File;

import net.telrario.office.ss.model.XLSModel.AWorkbook;
import net.telrario.officereader.executors.ShareItemExecutor;
import net.telrario.officereader.global.ContentPathFinder;
import net.telrario.officereader.services.officeedit.LegacyExcelFirstFatPreview;

import unnamed.BackgroundTask;
import unnamed.MutableState;
import unnamed.StringUtils2;
import unnamed.SaveState;

public final class SaveOrShareClickListener implements View.OnClickListener
{
    public final ViewOfficeActivity activity;
    public final byte kind;

    static final byte KIND_SAVE = 0;
    static final byte KIND_SHARE = 1;

    public SaveOrShareClickListener(ViewOfficeActivity activity, byte kind)
    {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public void onClick(View view)
    {
        switch (kind)
        {
            case KIND_SAVE:
            {
                String extension = activity.getRecoveryCopyExtension();
                // Nothing happens without a recovery extension and a save model, or while the
                // activity is closing; the workbook is checked next.
                if (extension == null || activity.recoveredWorkbookSave == null
                        || activity.isFinishing() || activity.isDestroyed()) return;
                AWorkbook workbook = activity.getWorkbook();
                if (workbook == null) return;
                RecoveredWorkbookSaveModel model = activity.recoveredWorkbookSave;
                File file = new File(activity.filePath);
                Uri intentFileUri = ContentPathFinder.getIntentFileUri(activity.getIntent());
                byte[] recoveredBytes = workbook.getRecoveredWorkbookBytes();
                LegacyExcelFirstFatPreview.CopyProof copyProof = workbook.getFirstFatCopyProof();
                MutableState<SaveState> saveState = model.state;
                // Only legacy Excel formats are saved from the recovered workbook.
                if (saveState.getValue() == SaveState.IDLE && ("xls".equals(extension) || "xlt".equals(extension)))
                {
                    // A save needs a copy proof or non-empty recovered bytes; with neither, the
                    // state goes straight to FAILED. Example: a null proof with a zero-length
                    // array fails, while a null proof with bytes proceeds.
                    if (copyProof == null && (recoveredBytes == null || recoveredBytes.length == 0))
                    {
                        saveState.set(SaveState.FAILED);
                    }
                    else
                    {
                        // The model fields are filled before the state changes to PREPARING and
                        // the task is queued.
                        model.outputFile = file;
                        model.sourceUri = intentFileUri;
                        model.extension = extension;
                        saveState.set(SaveState.PREPARING);
                        model.executor.execute(new BackgroundTask(model, copyProof, file, recoveredBytes, (byte) 12));
                    }
                }
                break;
            }
            case KIND_SHARE:
            // Any kind other than KIND_SAVE shares.
            default:
                if (activity.isReadyForDialogs())
                {
                    String filePath = activity.filePath;
                    // dbFilePath takes precedence over filePath when it is non-empty.
                    if (StringUtils2.isNotEmpty(activity.dbFilePath)) filePath = activity.dbFilePath;
                    ShareItemExecutor.newInstance(activity.mContext, filePath).execute();
                }
                break;
        }
    }
}

/*
 * Routes one observed value to a screen or dialog chosen by a type code fixed at construction, so
 * one observer class can serve many owners. onChanged casts the stored target and the incoming
 * value to the types that code expects, then calls that owner's refresh or handler method. Codes 0
 * to 11 each name one owner; every other code falls to the document viewer's recovery-save branch,
 * which also clears the shared save model once a save has ended.
 */
package unnamed;

import java.io.File;

import net.telrario.officereader.R;
import net.telrario.officereader.files.CreateFolderDialogFragment;
import net.telrario.officereader.files.FolderCreator;
import net.telrario.officereader.ui.activities.HomeCreateFileDialog;
import net.telrario.officereader.ui.activities.RecoveredWorkbookSaveModel;
import net.telrario.officereader.ui.activities.ViewOfficeActivity;
import net.telrario.officereader.ui.activities.edit.EditCodeActivity;
import net.telrario.officereader.ui.activities.edit.EditHtmlActivity;
import net.telrario.officereader.ui.activities.edit.EditHwpActivity;
import net.telrario.officereader.ui.activities.edit.EditIpynbActivity;
import net.telrario.officereader.ui.activities.edit.EditMdActivity;
import net.telrario.officereader.ui.activities.edit.EditOfficeActivity;
import net.telrario.officereader.ui.activities.edit.EditPdfActivity;
import net.telrario.officereader.ui.activities.edit.EditRtfActivity;
import net.telrario.officereader.ui.activities.edit.EditXsvActivity;
import net.telrario.officereader.ui.activities.pdf.PdfPageExportController;
import net.telrario.officereader.ui.activities.pdf.PdfPageExportModel;

public final class ActivityResultDispatcher implements ValueObserver {
    public final Object target;
    /**
     * Selects the branch in onChanged; target must be an instance of the class that branch casts
     * to, or the first cast throws ClassCastException.
     */
    public final byte type;

    public ActivityResultDispatcher(byte type, Object target) {
        this.type = type;
        this.target = target;
    }

    @Override
    public final void onChanged(Object value) {
        switch (type) {
            // The value is cast but not passed on; the cast still rejects a value of another type
            // with ClassCastException before handleResult runs.
            case 0:
                CreateFolderDialogFragment createFolderDialogFragment = (CreateFolderDialogFragment) target;
                FolderCreator.Result result = (FolderCreator.Result) value;
                createFolderDialogFragment.handleResult();
                break;
            // Codes 1 through 9 share one shape: the value must be an Integer, and only the
            // editor's refresh method is called, so the number itself has no effect here.
            case 1:
                EditCodeActivity editCodeActivity = (EditCodeActivity) target;
                Integer num = (Integer) value;
                editCodeActivity.syncEditorState();
                break;
            case 2:
                EditHtmlActivity editHtmlActivity = (EditHtmlActivity) target;
                Integer num2 = (Integer) value;
                editHtmlActivity.refreshState();
                break;
            case 3:
                EditHwpActivity editHwpActivity = (EditHwpActivity) target;
                Integer num3 = (Integer) value;
                editHwpActivity.refreshUi();
                break;
            case 4:
                EditIpynbActivity editIpynbActivity = (EditIpynbActivity) target;
                Integer num4 = (Integer) value;
                editIpynbActivity.refreshState();
                break;
            case 5:
                EditMdActivity editMdActivity = (EditMdActivity) target;
                Integer num5 = (Integer) value;
                editMdActivity.updateUi();
                break;
            case 6:
                EditOfficeActivity editOfficeActivity = (EditOfficeActivity) target;
                Integer num6 = (Integer) value;
                editOfficeActivity.refreshUi();
                break;
            case 7:
                EditPdfActivity editPdfActivity = (EditPdfActivity) target;
                Integer num7 = (Integer) value;
                editPdfActivity.updateControls();
                break;
            case 8:
                EditRtfActivity editRtfActivity = (EditRtfActivity) target;
                Integer num8 = (Integer) value;
                editRtfActivity.refreshUi();
                break;
            case 9:
                EditXsvActivity editXsvActivity = (EditXsvActivity) target;
                Integer num9 = (Integer) value;
                editXsvActivity.updateUi();
                break;
            // Same pattern as code 0, with a FileCreationResult value.
            case 10:
                HomeCreateFileDialog homeCreateFileDialog = (HomeCreateFileDialog) target;
                FileCreationResult createResult = (FileCreationResult) value;
                String[] strArr = HomeCreateFileDialog.formatExtensions;
                homeCreateFileDialog.handleResult();
                break;
            // The only branch that hands the value on: the export controller redraws from the
            // given state.
            case 11:
                ((PdfPageExportController) target).render((PdfPageExportModel.State) value);
                break;
            // Any code above 11, and any negative code, lands here, and the value must be a
            // SaveState.
            default:
                ViewOfficeActivity viewOfficeActivity = (ViewOfficeActivity) target;
                SaveState saveState = (SaveState) value;
                // The recovery bar is refreshed for every state, before the SAVED and FAILED
                // cleanup, so any other state only updates the bar.
                viewOfficeActivity.updateRecoveryBar();
                // SAVED and FAILED end a save the same way apart from the toast: delete the
                // temporary file if one exists, drop the output, source and extension, then set
                // the model back to IDLE.
                if (saveState == SaveState.SAVED) {
                    ToastHelper.showSuccess(viewOfficeActivity, R.string.legacy_word_repair_saved);
                    RecoveredWorkbookSaveModel recoveredWorkbookSaveModel = viewOfficeActivity.recoveredWorkbookSave;
                    // The temporary file reference must be read before the fields are cleared, or
                    // the file would be left on disk.
                    File file = recoveredWorkbookSaveModel.tempFile;
                    if (file != null) {
                        file.delete();
                    }
                    recoveredWorkbookSaveModel.tempFile = null;
                    recoveredWorkbookSaveModel.outputFile = null;
                    recoveredWorkbookSaveModel.sourceUri = null;
                    recoveredWorkbookSaveModel.extension = null;
                    // IDLE is set last, after every field is cleared, so anything watching the
                    // state sees an empty model when it changes.
                    recoveredWorkbookSaveModel.state.setValue(SaveState.IDLE);
                } else if (saveState == SaveState.FAILED) {
                    ToastHelper.showError(viewOfficeActivity, R.string.legacy_word_repair_save_failed);
                    RecoveredWorkbookSaveModel recoveredWorkbookSaveModel2 = viewOfficeActivity.recoveredWorkbookSave;
                    File file2 = recoveredWorkbookSaveModel2.tempFile;
                    if (file2 != null) {
                        file2.delete();
                    }
                    recoveredWorkbookSaveModel2.tempFile = null;
                    recoveredWorkbookSaveModel2.outputFile = null;
                    recoveredWorkbookSaveModel2.sourceUri = null;
                    recoveredWorkbookSaveModel2.extension = null;
                    recoveredWorkbookSaveModel2.state.setValue(SaveState.IDLE);
                }
                break;
        }
    }
}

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

/**
 * The type byte fixes both the target's class and the observed value's class. A mismatch throws
 * ClassCastException on the first change.
 */
public final class ActivityResultDispatcher implements ValueObserver {
    public final Object target;
    public final byte type;

    public ActivityResultDispatcher(byte b2, Object obj) {
        this.type = b2;
        this.target = obj;
    }

    @Override
    public final void onChanged(Object obj) {
        byte b2 = this.type;
        Object obj2 = this.target;
        // Cases 1 to 9 ignore the emitted number and redraw the editor from its current state.
        switch (b2) {
            case 0:
                CreateFolderDialogFragment createFolderDialogFragment = (CreateFolderDialogFragment) obj2;
                FolderCreator.Result result = (FolderCreator.Result) obj;
                // The emitted result is not passed on, because handleResult takes no argument.
                createFolderDialogFragment.handleResult();
                break;
            case 1:
                EditCodeActivity editCodeActivity = (EditCodeActivity) obj2;
                Integer num = (Integer) obj;
                editCodeActivity.syncEditorState();
                break;
            case 2:
                EditHtmlActivity editHtmlActivity = (EditHtmlActivity) obj2;
                Integer num2 = (Integer) obj;
                editHtmlActivity.refreshState();
                break;
            case 3:
                EditHwpActivity editHwpActivity = (EditHwpActivity) obj2;
                Integer num3 = (Integer) obj;
                editHwpActivity.refreshUi();
                break;
            case 4:
                EditIpynbActivity editIpynbActivity = (EditIpynbActivity) obj2;
                Integer num4 = (Integer) obj;
                editIpynbActivity.refreshState();
                break;
            case 5:
                EditMdActivity editMdActivity = (EditMdActivity) obj2;
                Integer num5 = (Integer) obj;
                editMdActivity.updateUi();
                break;
            case 6:
                EditOfficeActivity editOfficeActivity = (EditOfficeActivity) obj2;
                Integer num6 = (Integer) obj;
                editOfficeActivity.refreshUi();
                break;
            case 7:
                EditPdfActivity editPdfActivity = (EditPdfActivity) obj2;
                Integer num7 = (Integer) obj;
                editPdfActivity.updateControls();
                break;
            case 8:
                EditRtfActivity editRtfActivity = (EditRtfActivity) obj2;
                Integer num8 = (Integer) obj;
                editRtfActivity.refreshUi();
                break;
            case 9:
                EditXsvActivity editXsvActivity = (EditXsvActivity) obj2;
                Integer num9 = (Integer) obj;
                String str9 = net.telrario.officereader.ui.activities.edit.EditXsvActivity.EXTRA_ORIGINAL_SAVED;
                editXsvActivity.updateUi();
                break;
            case 10:
                HomeCreateFileDialog homeCreateFileDialog = (HomeCreateFileDialog) obj2;
                FileCreationResult createResult = (FileCreationResult) obj;
                String[] strArr = HomeCreateFileDialog.formatExtensions;
                homeCreateFileDialog.handleResult();
                break;
            // The only case that hands the observed value to its target.
            case 11:
                ((PdfPageExportController) obj2).render((PdfPageExportModel.State) obj);
                break;
            // Every type above 11 lands here and is treated as a ViewOfficeActivity.
            default:
                ViewOfficeActivity viewOfficeActivity = (ViewOfficeActivity) obj2;
                SaveState saveState = (SaveState) obj;
                // The recovery bar is refreshed for every state, not only for the terminal ones.
                viewOfficeActivity.updateRecoveryBar();
                // Only SAVED and FAILED end a save. Both delete the temp file and clear every
                // model field, so the next save starts empty.
                if (saveState == SaveState.SAVED) {
                    ToastHelper.showSuccess(viewOfficeActivity, R.string.legacy_word_repair_saved);
                    RecoveredWorkbookSaveModel recoveredWorkbookSaveModel = viewOfficeActivity.recoveredWorkbookSave;
                    File file = recoveredWorkbookSaveModel.tempFile;
                    // tempFile may be null, and delete is attempted only when it is set.
                    if (file != null) {
                        file.delete();
                    }
                    recoveredWorkbookSaveModel.tempFile = null;
                    recoveredWorkbookSaveModel.outputFile = null;
                    recoveredWorkbookSaveModel.sourceUri = null;
                    recoveredWorkbookSaveModel.extension = null;
                    // The model is reset to IDLE only after its fields are cleared.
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

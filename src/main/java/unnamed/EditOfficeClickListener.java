/*
 * Routes a dialog button press to one editing-activity operation, chosen by the action byte fixed
 * at construction; the which argument is ignored. The branches request a snapshot, finish editing
 * with a true or false flag, create a first slide, close without saving, or open a system document
 * picker so the user can grant write access to the original file.
 */
package unnamed;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.DocumentsContract;

import net.telrario.officereader.R;
import net.telrario.officereader.ui.activities.edit.EditOfficeActivity;

/**
 * One dialog click handler per action, chosen by action. Cases 2 and 3 do the same thing.
 */
public final class EditOfficeClickListener implements DialogInterface.OnClickListener {
  
  public final byte action;
  
  public final EditOfficeActivity editOfficeActivity;

  public EditOfficeClickListener(EditOfficeActivity editOfficeActivity, byte action) {
    this.action = action;
    this.editOfficeActivity = editOfficeActivity;
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
    switch (action) {
      case 0:
        // Work after the snapshot is passed as a second callback object, an EditorAction of kind 7
        // on the same activity.
        editOfficeActivity.requestSnapshot(new EditorAction(editOfficeActivity, (byte) 7));
        break;
      case 1:
        editOfficeActivity.finishEditing(true);
        break;
      case 2:
        editOfficeActivity.finishEditing(false);
        break;
      case 3:
        editOfficeActivity.finishEditing(false);
        break;
      case 4:
        editOfficeActivity.viewModel.createFirstSlide();
        break;
      case 5:
        editOfficeActivity.closeWithoutSaving();
        break;
      default:
        // The picker opens only while the activity is alive, no picker is already showing and the
        // view model allows asking for write access to the original.
        if (!editOfficeActivity.destroyed && !editOfficeActivity.pickerOpen && editOfficeActivity.viewModel.canRequestOriginalWritePermission()) {
          Intent intent = new Intent(
                                   Intent.ACTION_OPEN_DOCUMENT)
                  .addCategory(Intent.CATEGORY_OPENABLE)
                  .setType(EditOfficeActivity.getMimeType(editOfficeActivity.viewModel.getFileName()))
                  .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION)
                  .putExtra(DocumentsContract.EXTRA_INITIAL_URI, DocumentsContract.buildRootUri("com.android.externalstorage.documents", "primary"));
          // Both flags are set before launching, so a repeated click fails the pickerOpen check
          // above and cannot start a second picker.
          editOfficeActivity.pickerOpen = true;
          editOfficeActivity.originalPickerOpen = true;
          editOfficeActivity.updateUi();
          try {
            editOfficeActivity.originalLauncher.a(intent, null);
          } catch (ActivityNotFoundException | SecurityException er) {
                           // If no app handles the intent or the launch is refused, the flags are
                           // cleared so the picker can be tried again, and an error dialog is
                           // shown.
                           editOfficeActivity.pickerOpen = false;
            editOfficeActivity.originalPickerOpen = false;
            editOfficeActivity.updateUi();
            editOfficeActivity.showErrorDialog(R.string.office_edit_original_access_failed, null);
          }
        }
        break;
    }
  }

}

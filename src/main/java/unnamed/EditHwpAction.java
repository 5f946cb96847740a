/*
 * Runs one of several actions on an EditHwpActivity, chosen by the byte code given at
 * construction, so one Runnable class can serve many callbacks. Codes 0 to 9 each have a case, and
 * any other code reaches the default branch. Case 1 nests a code-2 instance as its dialog
 * callback.
 */
package unnamed;

import net.telrario.officereader.R;
import net.telrario.officereader.ui.activities.edit.EditHwpActivity;

public final class EditHwpAction implements Runnable {

   public final byte type;
   public final EditHwpActivity activity;

   public EditHwpAction(EditHwpActivity editHwpActivity, byte type) {
      this.type = type;
      this.activity = editHwpActivity;
   }

   @Override
   public final void run() {
      byte type = this.type;
      EditHwpActivity activity = this.activity;
      switch(type) {
      case 0:
         // In copy-only mode the save path is skipped and the copy picker opens instead.
         if(activity.isCopyOnlyMode()) {
            activity.launchCopyPicker();
            return;
         }

         // With no unsaved edits and no copy as the last save there is nothing to write, so the
         // draft is discarded and the screen finished only when exitAfterSave is set.
         if(!activity.viewModel.isDirty() && !activity.viewModel.wasLastSaveCopy()) {
            if(activity.exitAfterSave) {
               activity.viewModel.discardDraft();
               activity.finish();
            }

            return;
         }

         activity.viewModel.saveOriginal();
         return;
      case 1:
         // Confirming this dialog runs a code-2 action, which finishes the activity.
         activity.showErrorDialog(R.string.html_edit_webview_update, new EditHwpAction(activity, (byte)2));
         return;
      case 2:
         activity.finish();
         return;
      case 3:
         activity.requestExport(null);
         return;
      case 4:
         activity.launchCopyPicker();
         return;
      case 5:
         activity.confirmClose();
         return;
      case 6:
         activity.requestSave(true);
         return;
      case 7:
         activity.exitAfterSave = false;
         return;
      case 8:
         activity.viewModel.discardDraft();
         activity.finish();
         return;
      case 9:
         if(!activity.released) {
            activity.viewModel.setUiFlushPending(false);
            activity.destroyWebView();
         }

         return;
      default:
         // The default branch acts only while an export request is outstanding (non-zero id). It
         // clears that request's state, then either destroys the web view when an exit is pending
         // or refreshes the UI and shows the save error.
         if(activity.activeExportRequestId != 0) {
            activity.activeExportRequestId = 0;
            activity.pendingExportCallback = null;
            activity.exitAfterSave = false;
            activity.viewModel.setUiFlushPending(false);
            if(activity.exitPending) {
               activity.destroyWebView();
               return;
            }

            activity.refreshUi();
            activity.showErrorDialog(R.string.md_edit_save_error, (Runnable)null);
            return;
         }

         return;
      }
   }
}

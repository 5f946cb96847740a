/*
 * Forwards a dialog dismissal to the host fragment. It passes the host's own dialog field rather
 * than the interface it received, and does nothing when that field is null.
 */
package unnamed;

import android.app.Dialog;
import android.content.DialogInterface;

import net.telrario.officereader.ui.activities.edit.EditPdfActivity;

public final class DialogDismissListener implements DialogInterface.OnDismissListener {
   public final DialogHostFragment host;

   // The PDF editor's dialogs (kind 0 the save-error dialog, 1 the text entry dialog).
   public final EditPdfActivity editor;
   public final byte kind;

   public DialogDismissListener(DialogHostFragment host) {
      this.host = host;
      this.editor = null;
      this.kind = -1;
   }

   public DialogDismissListener(EditPdfActivity editor, byte kind) {
      this.host = null;
      this.editor = editor;
      this.kind = kind;
   }

   @Override
   public final void onDismiss(DialogInterface dialogInterface) {
      if (editor != null) {
         if (editor.activeDialog == dialogInterface) editor.activeDialog = null;
         // A dismissal while the editor is torn down for recreation keeps the text dialog open state.
         if (kind == 1) {
            if (!editor.destroyed) editor.textEntryOpen = false;
         } else {
            editor.errorDialogShown = false;
         }
         if (!editor.destroyed) editor.updateControls();
         return;
      }
      DialogHostFragment host = this.host;
      Dialog dialog = host.dialog;
      if (dialog != null) {
         host.onDismiss(dialog);
      }
   }
}

// Editor dialog buttons: 0 cancels the PDF download prompt, 1 saves a copy after a failed save, 2 saves the PDF to Downloads.
package unnamed;

import android.content.ContentValues;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;

import net.telrario.officereader.R;
import net.telrario.officereader.ui.activities.edit.EditHtmlActivity;
import net.telrario.officereader.ui.activities.edit.EditPdfActivity;
import net.telrario.officereader.ui.edit.pdf.PdfEditorCopyStore;

public final class DialogActionListener implements DialogInterface.OnClickListener {
    public final Object activity;
    public final byte kind;

    public DialogActionListener(Object activity, byte kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Any EditHtmlActivity owner starts save-as, whatever the kind or the button pressed.
        if (activity instanceof EditHtmlActivity) {
            ((EditHtmlActivity) activity).requestSaveAs();
            return;
        }
        EditPdfActivity pdf = (EditPdfActivity) activity;
        // The reference is cleared only while it still names this dialog, so a newer dialog shown
        // since is left in place.
        if (pdf.activeDialog == dialog) pdf.activeDialog = null;
        switch (kind) {
            case 0:
                // Clears the request to leave after saving, then redraws the controls.
                pdf.exitAfterSave = false;
                pdf.updateControls();
                return;
            case 1:
                pdf.requestSaveCopy();
                return;
            default:
                // The copy goes to a new file in the public Downloads collection (API 29 and up).
                Uri target = null;
                // Below API 29 target stays null and the save ends in the error dialog, since
                // MediaStore.Downloads exists only from that level.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    ContentValues values = new ContentValues();
                    values.put(MediaStore.MediaColumns.DISPLAY_NAME, PdfEditorCopyStore.suggestedName(pdf.sourcePath));
                    values.put(MediaStore.MediaColumns.MIME_TYPE, "application/pdf");
                    // insert returns null when the provider refuses the new row; that also takes
                    // the error path below.
                    target = pdf.getContentResolver().insert(MediaStore.Downloads.EXTERNAL_CONTENT_URI, values);
                }
                if (target == null) {
                    pdf.exitAfterSave = false;
                    pdf.showErrorDialog(R.string.pdf_edit_save_failed, false);
                } else {
                    // The session writes the copy into the new Downloads entry; exitAfterSave is
                    // left as it was.
                    pdf.session.saveCopy(target);
                }
                // Runs after both outcomes so the controls match the new state.
                pdf.updateControls();
        }
    }
}

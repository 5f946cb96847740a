/*
 * Runnable that receives the outcome of an ODS export for ViewOdsActivity: a produced file or
 * null, a MIME type, a print flag and an optional error string resource. After clearing
 * exportInProgress it takes exactly one path. It discards the file when fragment actions can no
 * longer run, or shows the error when there is no file. Otherwise it prints the file, or keeps it
 * in pdfExportFile and starts the export launcher. Bottom buttons are refreshed last, and only
 * while the activity is active.
 */
package net.telrario.officereader.ui.activities;

import android.content.ActivityNotFoundException;

import java.io.File;

import net.telrario.officereader.R;
import net.telrario.officereader.executors.PrintFileExecutor;

import unnamed.ToastHelper;

public final class OdsConvertCallback implements Runnable {
    public final ViewOdsActivity activity;
    public final File file;
    public final String mimeType;
    public final boolean printMode;
    /**
     * A value of 0 means nothing is shown when file is null.
     */
    public final int errorResId;

    public OdsConvertCallback(ViewOdsActivity activity, File file, String mimeType, boolean printMode, int errorResId) {
        this.activity = activity;
        this.file = file;
        this.mimeType = mimeType;
        this.printMode = printMode;
        this.errorResId = errorResId;
    }

    @Override
    public final void run() {
        ViewOdsActivity c = activity;
        // Cleared before any branch, so every exit path, including the discard path, ends the
        // in-progress state.
        c.exportInProgress = false;
        if (!c.canRunFragmentAction()) {
            File tmp = file;
            // No later step will use the output, so it is removed here.
            if (tmp != null) tmp.delete();
        } else if (file == null) {
            if (errorResId != 0) {
                String msg = c.getString(errorResId);
                ToastHelper.showMessage(c, msg, false);
            }
        } else if (printMode) {
            PrintFileExecutor.printTemporaryPdf(c.primaryBaseActivity, c, c, file.getPath(), mimeType);
        } else {
            // Stored before launching so the launcher result can find the file; the catch resets
            // it if the launch fails.
            c.pdfExportFile = file;
            try {
                c.pdfExportLauncher.launch(mimeType, null);
            } catch (ActivityNotFoundException | SecurityException | IllegalStateException e) {
                c.pdfExportFile = null;
                // On a failed launch the file is deleted and a conversion error toast replaces the
                // save prompt.
                file.delete();
                ToastHelper.showMessage(c, c.getString(R.string.msg_convert_file_err), false);
            }
        }
        if (c.isActive()) c.updateBottomButtons();
    }

}

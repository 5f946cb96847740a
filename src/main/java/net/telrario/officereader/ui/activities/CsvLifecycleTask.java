/*
 * Runnable that carries out one of two steps for a ViewCsvActivity, chosen by the kind byte. Kind
 * 0 sets the back arrow and opens the converted workbook if the source file at filePath still
 * exists. Every other kind disposes the activity's view state and deletes the converted temporary
 * file. Both branches read and write fields of the same activity, and kind 0 expects excelFilePath
 * to be set before it runs.
 */
package net.telrario.officereader.ui.activities;

import java.io.File;

import net.telrario.officereader.R;

import unnamed.ContentUriGrant;
import unnamed.ErrorLogger;
import unnamed.FileExtensions2;
import unnamed.SnackbarUtils;
import unnamed.StringUtils2;
import androidx.appcompat.app.ActionBar;

public final class CsvLifecycleTask implements Runnable {
    /**
     * Only 0 selects the open branch; any other value runs the cleanup branch.
     */
    public final byte kind;
    public final ViewCsvActivity activity;

    public CsvLifecycleTask(ViewCsvActivity activity, byte kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0: {
                ViewCsvActivity c = activity;
                ActionBar actionBarWrapper = c.getSupportActionBar();
                if (actionBarWrapper != null) {
                    actionBarWrapper.setHomeAsUpIndicator(R.drawable.ic_back_arrow_excel_24dp);
                }

                try {
                    File inputFile = new File(c.filePath);
                    // The existence check is made on filePath, the source, while openFile receives
                    // excelFilePath. A missing source is reported through ContentUriGrant and a
                    // snackbar instead of being opened.
                    if (!inputFile.exists()) {
                        ContentUriGrant.handleMissingFile(c.mContext, c.filePath);
                        SnackbarUtils.show(c.binding.officeContent, c.getActivity(), R.string.err_msg_open_failed);
                    } else {
                        c.mainControl.openFile(c.excelFilePath);
                    }
                } catch (Exception e) {
                    ErrorLogger.log(e);
                }
                return;
            }
            default: {
                ViewCsvActivity c = activity;
                c.dispose();
                if (StringUtils2.isNotEmpty(c.excelFilePath)) {
                    File file = new File(c.excelFilePath);
                    FileExtensions2.deleteFile(file);
                    // Clearing the path stops a second cleanup from deleting it again; an empty
                    // path skips the delete entirely.
                    c.excelFilePath = null;
                }
                return;
            }
        }
    }

}

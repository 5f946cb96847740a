/*
 * Runs one of two CSV viewer steps, chosen by mode. Mode 0 sets the back icon and opens the
 * converted workbook through mainControl. Its existence test is on filePath, while the path opened
 * is excelFilePath. A missing source goes to the missing file handler and a message bar, and any
 * exception is logged and not rethrown. Any other mode disposes the viewer and deletes the
 * converted file.
 */
package net.telrario.officereader.ui.activities;

import java.io.File;

import net.telrario.officereader.R;

import unnamed.ContentUriGrant;
import unnamed.FileTypeChecks;
import androidx.appcompat.app.ActionBar;
import unnamed.SnackbarUtils;
import unnamed.ErrorLogger;
import unnamed.FileExtensions2;

public final class CsvOpenRunnable implements Runnable {

    public final byte mode;
    public final ViewCsvActivity activity;

    public CsvOpenRunnable(ViewCsvActivity activity, byte _mode) {
        mode = _mode;
        this.activity = activity;
    }

    @Override
    public final void run() {
        final int PREPARE_TOOLBAR_AND_OPEN = 0;
        switch (mode) {
            case PREPARE_TOOLBAR_AND_OPEN -> {
                // prepare toolbar and open
                ActionBar actionBar = activity.getSupportActionBar();
                // The back icon is set even when opening fails below.
                if (actionBar != null) actionBar.setHomeAsUpIndicator(R.drawable.ic_back_arrow_excel_24dp);
                try {
                    if (new File(activity.filePath).exists()) activity.mainControl.openFile(activity.excelFilePath);
                    else {
                        ContentUriGrant.handleMissingFile(activity.mContext, activity.filePath);
                        SnackbarUtils.showMessage(activity.binding.officeContent, activity.getActivity(), R.string.err_msg_open_failed);
                    }
                } catch (Exception e) {
                    ErrorLogger.log(e);
                }
            }
            default -> {
                // dispose and cleanup
                activity.dispose();
                // Deletes and clears the converted path only when one is set; otherwise dispose is
                // the only effect.
                if (FileTypeChecks.isNotEmpty(activity.excelFilePath)) {
                    File excelFile = new File(activity.excelFilePath);
                    FileExtensions2.deleteFile(excelFile);
                    activity.excelFilePath = null;
                }
            }
        }
    }

}

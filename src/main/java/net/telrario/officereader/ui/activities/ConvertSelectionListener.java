/*
 * Handles the option picked in the office viewer's convert dialog, where which is the zero-based
 * index of the chosen entry. Before acting it checks that the activity can still show dialogs and
 * convert, and that its file path, control and view are the ones captured at construction, so a
 * choice made for a document that has since been replaced does nothing. A spreadsheet shown in an
 * ExcelView converts entry 0 to PDF on the device. Every other choice needs a network connection
 * and hands the file to a remote converter chosen by extension and index.
 */
package net.telrario.officereader.ui.activities;

import android.os.Environment;
import android.text.TextUtils;
import android.view.View;

import java.io.File;
import java.util.function.IntConsumer;

import net.telrario.office.ss.control.ExcelView;
import net.telrario.office.system.MainControl;
import net.telrario.officereader.AppConstants;
import net.telrario.officereader.R;
import net.telrario.officereader.converters.DocsApiConverter;
import net.telrario.officereader.executors.ConvertUsingCloudmersiveExecutor;
import net.telrario.officereader.executors.PrintFileExecutor;
import net.telrario.officereader.model.DocType;

import unnamed.NetworkUtils;
import unnamed.ToastHelper;
import unnamed.OfficeActivityCallback;
import unnamed.FileExtensions;
import unnamed.StringUtils2;

public final class ConvertSelectionListener implements IntConsumer {
    /**
     * Snapshot of the activity state when the dialog was opened; accept compares the control and
     * view by identity and the path by text equality against the live activity fields.
     */
    public final ViewOfficeActivity activity;
    public final MainControl control;
    public final String filePath;
    public final boolean isSpreadsheet;
    public final View view;

    public ConvertSelectionListener(ViewOfficeActivity activity, String filePath, MainControl control, View view, boolean isSpreadsheet) {
        this.activity = activity;
        this.filePath = filePath;
        this.control = control;
        this.view = view;
        this.isSpreadsheet = isSpreadsheet;
    }

    @Override
    public final void accept(int which) {
        ViewOfficeActivity viewOfficeActivity = this.activity;
        if (viewOfficeActivity.isReadyForDialogs() && viewOfficeActivity.isDocumentReady() && viewOfficeActivity.canConvertDocument() && TextUtils.equals(this.filePath, viewOfficeActivity.filePath) && this.control == viewOfficeActivity.mainControl && this.view == viewOfficeActivity.currentView) {
            if (this.isSpreadsheet && which == 0 && viewOfficeActivity.isExcelView()) {
                ExcelView excelView = (ExcelView) this.view;
                // Selection and search state are reset, and the search bar closed, before the
                // sheet is rendered to PDF.
                viewOfficeActivity.clearSelections();
                viewOfficeActivity.binding.appbar.searchview.close(false);
                viewOfficeActivity.clearSearch();
                // A true result ends here. On false, the error toast is shown only while the
                // activity can still show dialogs. Output goes to the conversion subfolder under
                // external storage.
                if (PrintFileExecutor.convertSpreadsheetToPdf(viewOfficeActivity.primaryBaseActivity, viewOfficeActivity.mContext, this.filePath, excelView, new File(Environment.getExternalStorageDirectory(), AppConstants.CONVERT_CHILD_PATH), new OfficeActivityCallback(viewOfficeActivity, (byte) 2)) || !viewOfficeActivity.isReadyForDialogs()) {
                    return;
                }
                ToastHelper.showToast(viewOfficeActivity.mContext, R.string.err_office_output_processing);
            } else if (NetworkUtils.isOnline(viewOfficeActivity.mContext)) {
                String pathToConvert = this.filePath;
                // A non-empty effective path (the decrypted copy of a password-protected file)
                // replaces the file path as the source sent for conversion.
                if (StringUtils2.isNotEmpty(viewOfficeActivity.getEffectiveFilePath())) {
                    pathToConvert = viewOfficeActivity.getEffectiveFilePath();
                }
                // The extension test uses the path actually sent, so a decrypted copy is routed by
                // its own extension. For a .doc file the entries are 0 to DOCX, 1 to PDF and 2 to
                // plain text; any other index does nothing.
                if (FileExtensions.hasExtension(pathToConvert, "doc")) {
                    if (which == 0) {
                        new DocsApiConverter(viewOfficeActivity, pathToConvert, ".docx").convert();
                    } else if (which == 1) {
                        ConvertUsingCloudmersiveExecutor.newInstance(viewOfficeActivity, DocType.PDF, pathToConvert).execute();
                    } else if (which == 2) {
                        ConvertUsingCloudmersiveExecutor.newInstance(viewOfficeActivity, DocType.TEXT, pathToConvert).execute();
                    }
                } else if (which == 0) {
                    ConvertUsingCloudmersiveExecutor.newInstance(viewOfficeActivity, DocType.PDF, pathToConvert).execute();
                } else if (which == 1) {
                    ConvertUsingCloudmersiveExecutor.newInstance(viewOfficeActivity, DocType.TEXT, pathToConvert).execute();
                }
            } else {
                ToastHelper.showTextToast(viewOfficeActivity.mContext, viewOfficeActivity.getString(R.string.err_msg_offline), true);
            }
        }
    }
}

/*
 * Handles three PDF viewer buttons chosen by the type byte: 0 copies the current text selection, 1
 * opens the PDF reading settings sheet, and any other value shares the file. The sheet and share
 * branches first check canShowDialog.
 */
package net.telrario.officereader.ui.activities;

import android.view.View;

import net.telrario.officereader.R;
import net.telrario.officereader.executors.CopyTextExecutor;
import net.telrario.officereader.executors.ShareItemExecutor;
import net.telrario.officereader.ui.ViewOptionMenus;

import unnamed.DialogBuilder;
import unnamed.StringUtils2;
import unnamed.ErrorLogger;

public final class PdfClickListener implements View.OnClickListener {
    public final byte type;
    public final ViewPdfActivity activity;

    public PdfClickListener(ViewPdfActivity activity, byte type) {
        this.type = type;
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        switch (type) {
            case 0:
                int defaultFlags = ViewPdfActivity.DEFAULT_FLAGS;
                try {
                    // Any exception from reading the selection or starting the copy is logged
                    // rather than thrown.
                    String selectedText = activity.binding.pdfView.getSelection();
                    if (StringUtils2.isNotEmpty(selectedText)) {
                        new CopyTextExecutor(activity.mContext, selectedText).execute();
                    }
                } catch (Exception ex) {
                    ErrorLogger.log(ex);
                } finally {
                    // Runs in finally, so the selection is cleared whether the copy ran, was
                    // skipped for an empty selection, or failed.
                    activity.binding.pdfView.clearSelection();
                }
                break;
            case 1:
                defaultFlags = ViewPdfActivity.DEFAULT_FLAGS;
                // The settings sheet also needs a loaded document; the share branch only needs
                // canShowDialog.
                if (!activity.canShowDialog() || !activity.hasLoadedDocument()) {
                    return;
                }
                // The sheet is shown only if none with this tag exists; showNow commits it at
                // once, so a quick second tap finds it.
                if (activity.getSupportFragmentManager().findFragmentByTag("pdf_view_options") == null) {
                    // Menu item choices go to a PdfMenuSheetCallback bound to this activity.
                    DialogBuilder menuSheet = ViewOptionMenus.create(activity.mContext, R.menu.view_menu_pdf_bottom, new PdfMenuSheetCallback(activity));
                    menuSheet.setTitle(R.string.md_reading_settings);
                    menuSheet.build().showNow(activity.getSupportFragmentManager(), "pdf_view_options");
                }
                break;
            default:
                defaultFlags = ViewPdfActivity.DEFAULT_FLAGS;
                if (activity.canShowDialog()) {
                    ShareItemExecutor.newInstance(activity.mContext, activity.filePath).execute();
                }
        }
    }
}

/*
 * Each instance is bound to a ViewOdsActivity, and every branch first needs canRunFragmentAction.
 * The convert branch passes the current sheet to a ViewerIndexConsumer and a
 * ConvertFormatListener, both with kind 2. ViewerIndexConsumer's default branch then acts on the
 * option the user picks.
 */
package net.telrario.officereader.ui.activities;

import android.view.View;

import net.telrario.officereader.R;
import net.telrario.officereader.executors.ShareItemExecutor;
import net.telrario.officereader.ui.ConvertFormatDialog;
import net.telrario.officereader.ui.fragments.dialogs.CellContentDialogFragment;

import unnamed.ConvertFormatListener;

/**
 * Toolbar actions of the ODS viewer: convert, show cell contents and share,
 * selected by {@code kind}.
 */
public final class OdsToolbarClickListener implements View.OnClickListener {

    public final byte kind;
    public final ViewOdsActivity activity;

    public OdsToolbarClickListener(ViewOdsActivity activity, byte selector) {
        this.kind = selector;
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        switch (kind) {
        case 0: {
            var hv = activity;
            // Convert is refused while an export is running or while a PDF export file is still
            // held.
            if (!hv.canRunFragmentAction() || hv.exportInProgress || hv.pdfExportFile != null) {
                return;
            }
            // pendingFooterAction holds the dialog returned below, so a tap while that dialog is
            // showing does nothing.
            if (hv.pendingFooterAction != null && hv.pendingFooterAction.isShowing()) {
                return;
            }
            if (hv.optionService.needToShowAd()) {
                hv.showConvertFeatureNeedDialog();
                return;
            }
            // The sheet index comes from viewerState when it exists and from currentSheetIndex
            // otherwise. For example, with viewerState.sheetIndex at 2 the third sheet is the one
            // converted.
            var currentSheet = hv.document.sheets.get(
                    hv.viewerState == null ? hv.currentSheetIndex : hv.viewerState.sheetIndex);
            hv.pendingFooterAction = ConvertFormatDialog.showWithTargetDetails(hv,
                    hv.filePath,
                    hv.getResources().getTextArray(R.array.convert_ods_arrays),
                    new ViewerIndexConsumer(hv, currentSheet, (byte) 2),
                    new ConvertFormatListener(hv, currentSheet, (byte) 2));
            break;
        }
        case 1: {
            var hv = activity;
            var selection = hv.selectedCell;
            if (!hv.canRunFragmentAction() || selection == null) {
                return;
            }
            // The selection's first component is its sheet index; the second and third components
            // are passed to the dialog unchanged.
            int selectedSheetIndex = selection.first;
            // A selection left on a sheet other than the current one is ignored. The current sheet
            // is chosen the same way as in the convert branch.
            if (selectedSheetIndex != (hv.viewerState == null ? hv.currentSheetIndex
                    : hv.viewerState.sheetIndex)) {
                return;
            }
            // The fixed tag keeps a second cell-contents dialog from opening while one is
            // attached.
            if (hv.getSupportFragmentManager().findFragmentByTag("spreadsheet_cell_contents") != null) {
                return;
            }
            CellContentDialogFragment.newInstance(hv.filePath, selectedSheetIndex, selection.second,
                    selection.third).showNow(hv.getSupportFragmentManager(), "spreadsheet_cell_contents");
            break;
        }
        default: {
            var hv = activity;
            if (!hv.canRunFragmentAction()) {
                return;
            }
            ShareItemExecutor.newInstance(hv, hv.filePath).execute();
            break;
        }
        }
    }
}

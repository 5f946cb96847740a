/*
 * Handles the CSV viewer's toolbar buttons. Each instance is tied to one ViewCsvActivity and one
 * action byte: 0 prints the current sheet, 1 opens the reading settings dialog, and any other
 * value shares the file. Every branch reads its state from the activity and returns without doing
 * anything when that activity is not ready, so a tap while the file is still loading has no
 * effect.
 */
package net.telrario.officereader.ui.activities;

import android.view.View;

import net.telrario.office.ss.control.ExcelView;
import net.telrario.officereader.executors.PrintFileExecutor;
import net.telrario.officereader.executors.ShareItemExecutor;
import net.telrario.officereader.ui.fragments.MarkdownReadingDialogFragment;

public final class CsvToolbarClickListener implements View.OnClickListener {

    public final byte kind;
    public final ViewCsvActivity activity;

    public CsvToolbarClickListener(ViewCsvActivity activity, byte selector) {
        this.kind = selector;
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        // The kind is fixed at construction, so one listener always runs the same branch; values
        // other than 0 and 1 all reach the share branch.
        switch (kind) {
        case 0: {
            var hv = activity;
            if (!hv.isOfficeViewReady()) {
                return;
            }
            ExcelView officeView = (ExcelView) hv.officeView;
            var spreadsheet = officeView.getSpreadsheet();
            var sheetTable = spreadsheet != null && spreadsheet.getSheetView() != null
                    ? spreadsheet.getSheetView().getCurrentSheet() : null;
            // Print only a sheet that finished loading without failure.
            if (sheetTable == null || !sheetTable.isAccomplished() || sheetTable.isFailed()) {
                return;
            }
            // Selection and search state are reset before the print executor is given the
            // activity's office view.
            hv.clearSelection();
            hv.binding.appbar.searchview.close(false);
            hv.clearSearch();
            PrintFileExecutor.newInstance(hv.primaryBaseActivity, hv.mContext, hv.filePath,
                    hv.officeView).execute();
            break;
        }
        case 1: {
            var hv = activity;
            if (!hv.canUseReadingDisplayOptions() || !hv.isInteractive() || !hv.isOfficeViewReady()) {
                return;
            }
            // The fixed tag makes a second tap do nothing while the settings dialog is still
            // attached, so copies do not stack.
            if (hv.getSupportFragmentManager().findFragmentByTag("markdown_reading_settings") != null) {
                return;
            }
            // The spreadsheet variant gets only the per-file dark mode and keep-screen-on flags;
            // the PGN viewer also passes font size and line height.
            MarkdownReadingDialogFragment.newSpreadsheetInstance(
                    hv.rememberService.isDarkMode(hv.filePath),
                    hv.optionService.isScreenAlwaysOn(hv.filePath))
                    .showNow(hv.getSupportFragmentManager(), "markdown_reading_settings");
            break;
        }
        // Sharing needs only an interactive activity, not a ready office view.
        default: {
            var hv = activity;
            if (!hv.isInteractive()) {
                return;
            }
            ShareItemExecutor.newInstance(hv, hv.filePath).execute();
            break;
        }
        }
    }
}

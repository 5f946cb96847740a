/*
 * Steps of the office viewer posted to its views or the main thread, chosen by kind: 0 refreshes the pages
 * sheet once the word count is known, 1 releases the engine (after a running print), 2 and 7 follow the
 * selection toolbar, 3 refreshes the menu when drawing starts, 4 applies the Word view's first zoom, 5 and 12
 * close the viewer, 6 reopens the sheet that was open before recreation, 8 and 11 put back the saved sheet and
 * cell, 9 and 14 open a copied document, 10 takes the spreadsheet thumbnail and 13 updates the footer.
 */
package unnamed;

import android.view.View;

import androidx.fragment.app.Fragment;

import net.telrario.office.ss.control.Spreadsheet;
import net.telrario.office.ss.model.baseModel.Sheet;
import net.telrario.office.system.MainControl;
import net.telrario.officereader.ui.activities.ViewOfficeActivity;

public final class ActionRunnable implements Runnable {
    public final ViewOfficeActivity activity;
    public final byte kind;

    public ActionRunnable(ViewOfficeActivity activity, byte kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void run() {
        ViewOfficeActivity a = activity;
        if (kind == 1) {
            MainControl control = a.mainControl;
            if (control != null) control.dispose();
            return;
        }
        if (a.isFinishing() || a.isDestroyed()) return;
        switch (kind) {
            case 0: {
                Fragment sheet = a.getSupportFragmentManager().findFragmentByTag("office_pages");
                if (sheet instanceof DismissibleDialogFragment) a.updatePagesSheet((DismissibleDialogFragment) sheet);
                break;
            }
            case 2:
                a.updateScreenModeVisibility();
                break;
            case 3:
                a.refreshMenuState();
                break;
            case 4:
                a.applyInitialZoom();
                break;
            case 5:
            case 12:
                a.finish();
                break;
            case 6: {
                // A sheet dismissed at recreation is built again against the loaded document.
                String name = a.openSheetName;
                if (name == null || !a.documentLoaded) break;
                a.openSheetName = null;
                if ("office_pages".equals(name)) a.showPagesDialog();
                else if ("office_view_options".equals(name)) a.showViewOptions();
                else if ("office_more".equals(name)) a.showMoreDialog();
                break;
            }
            case 7:
                if (a.binding == null) break;
                a.binding.selectionToolbar.setVisibility(View.GONE);
                a.updateScreenModeVisibility();
                a.updateCellPreviewVisibility();
                break;
            case 8: {
                int index = a.spreadsheetSheetIndex;
                Spreadsheet spreadsheet = a.getCurrentSpreadsheet();
                if (index < 0 || spreadsheet == null) break;
                if (index < spreadsheet.getSheetCount() && spreadsheet.getCurrentSheetNumber() - 1 != index) {
                    spreadsheet.showSheet(index);
                }
                a.spreadsheetSheetIndex = -1;
                break;
            }
            case 9:
                a.openDocument();
                break;
            case 10:
                a.thumbnailRunnable = null;
                if (!a.saveSpreadsheetThumbnail(a.spreadsheetControl)) a.releaseSpreadsheetThumbnailResources();
                break;
            case 11: {
                if (!a.restoringCellSelection) break;
                a.restoringCellSelection = false;
                Spreadsheet spreadsheet = a.getCurrentSpreadsheet();
                if (spreadsheet != null && spreadsheet.getSheetView() != null
                        && spreadsheet.getCurrentSheetNumber() - 1 == a.cellSheetIndex) {
                    Sheet sheet = spreadsheet.getSheetView().getCurrentSheet();
                    sheet.setActiveCellType((short) 0);
                    sheet.setActiveCellRowCol(a.cellRowIndex, a.cellColumnIndex);
                    spreadsheet.getSheetView().goToCell(a.cellRowIndex, a.cellColumnIndex);
                    spreadsheet.invalidate();
                }
                a.updateCellPreview();
                break;
            }
            case 13:
                a.updateFooterButtons();
                break;
            default:
                a.loadFile();
                break;
        }
    }
}

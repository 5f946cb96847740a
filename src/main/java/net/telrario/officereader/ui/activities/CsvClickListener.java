/*
 * Routes each CSV viewer button by its kind to one action on the activity. Text actions read the
 * selection through selectedText, which returns an empty string when the sheet is missing or not
 * ready, so copy, translate and search then do nothing. When no app can handle an intent, the user
 * sees an error toast instead of a crash.
 */
package net.telrario.officereader.ui.activities;

import android.app.SearchManager;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.view.View;

import net.telrario.office.ss.control.Spreadsheet;
import net.telrario.office.ss.model.CellRangeAddress;
import net.telrario.office.ss.model.baseModel.Sheet;
import net.telrario.officereader.R;
import net.telrario.officereader.executors.CopyTextExecutor;

import unnamed.ActionMenuDialog;
import unnamed.ArrayUtils;
import unnamed.TaggedWrapper;
import unnamed.ToastHelper;

/**
 * The CSV/TSV viewer's buttons. Selection toolbar: 0 copy, 1 translate, 2 read aloud, 3 web
 * search, 4 dismiss the selection; bottom bar: 5 convert, 6 the "more" sheet (its choice is handled
 * when it closes, TaggedWrapper's CSV kind 12); 7 the screen-mode button shows or hides the bars.
 */
public final class CsvClickListener implements View.OnClickListener {
    public final ViewCsvActivity activity;
    public final byte kind;

    public CsvClickListener(ViewCsvActivity activity, byte kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void onClick(View view) {
        ViewCsvActivity a = activity;
        // Every kind is ignored while the activity is finishing or destroyed.
        if (a.isFinishing() || a.isDestroyed()) return;
        switch (kind) {
            case 0: {
                String text = selectedText();
                // An empty result means there was no usable sheet or no text, so the copy is
                // skipped.
                if (!text.isEmpty()) new CopyTextExecutor(a, text).execute();
                break;
            }
            case 1:
                // Translate first tries ACTION_TRANSLATE and falls back to the process-text
                // intent; see startWithText.
                startWithText(new Intent(Intent.ACTION_TRANSLATE),
                        new Intent(Intent.ACTION_PROCESS_TEXT).setType("text/plain"));
                break;
            case 2:
                // Read aloud toggles even with empty text, but only when a controller exists.
                if (a.readAloudController != null) a.readAloudController.toggle(selectedText());
                break;
            case 3: {
                String text = selectedText();
                if (text.isEmpty()) return;
                try {
                    a.startActivity(new Intent(Intent.ACTION_WEB_SEARCH).putExtra(SearchManager.QUERY, text));
                } catch (ActivityNotFoundException e) {
                    ToastHelper.showMessageRes(a, R.string.err_no_apps_open_file);
                }
                break;
            }
            case 4:
                a.clearSelection();
                a.hideSelectionToolbar();
                break;
            case 5:
                // Convert and the more sheet both require an interactive activity.
                if (a.isInteractive()) a.showConvertDialog();
                break;
            case 6: {
                // The tag check keeps repeated taps from opening a second sheet, because showNow
                // below registers the same tag at once.
                if (!a.isInteractive() || a.getSupportFragmentManager().findFragmentByTag("csv_more") != null) return;
                ActionMenuDialog dialog = new ActionMenuDialog(a, R.style.FileActionsDialogTheme);
                dialog.setMenu(R.menu.view_menu_epub_more);
                dialog.setTitle(R.string.md_more);
                dialog.setButtons(a.getString(R.string.md_more), a.getString(R.string.lbl_close));
                // The visible-id set holds only R.id.menu_properties from the EPUB more menu.
                dialog.visibleIds = ArrayUtils.intSetOf(new int[]{R.id.menu_properties});
                dialog.menuListener = new TaggedWrapper(a, (byte) 12);
                dialog.create().showNow(a.getSupportFragmentManager(), "csv_more");
                break;
            }
            // Kind 7 and any other value land here.
            default:
                a.toggleSystemUI();
        }
    }

    /** The selected cells' text (the active cell when no range is selected), "" when there is none. */
    private String selectedText() {
        Spreadsheet spreadsheet = activity.getSpreadsheet();
        // All three checks must pass; a missing sheet view or a document that is not ready yields
        // empty text.
        if (spreadsheet == null || spreadsheet.getSheetView() == null || !activity.documentReady) return "";
        Sheet sheet = spreadsheet.getSheetView().getCurrentSheet();
        // A sheet that is missing, or whose isAccomplished returns false, also yields empty text.
        if (sheet == null || !sheet.isAccomplished()) return "";
        CellRangeAddress range = spreadsheet.getSheetView().getSelectedCellsRange();
        // With no selected range, a one-cell range at the active cell is used. For example, active
        // row 4 and column 2 give CellRangeAddress(4, 4, 2, 2).
        if (range == null) {
            range = new CellRangeAddress(sheet.getActiveCellRow(), sheet.getActiveCellRow(),
                    sheet.getActiveCellColumn(), sheet.getActiveCellColumn());
        }
        String text = ViewOfficeActivity.readRangeText(sheet, range);
        // A null from readRangeText becomes an empty string, so callers only need to test isEmpty.
        return text == null ? "" : text;
    }

    private void startWithText(Intent primary, Intent fallback) {
        String text = selectedText();
        if (text.isEmpty()) return;
        try {
            // The primary intent carries EXTRA_TEXT. The fallback is tried only if no activity
            // resolves the primary, and it sends the text as read-only EXTRA_PROCESS_TEXT.
            activity.startActivity(primary.putExtra(Intent.EXTRA_TEXT, text));
        } catch (ActivityNotFoundException e) {
            try {
                activity.startActivity(fallback.putExtra(Intent.EXTRA_PROCESS_TEXT, text)
                        .putExtra(Intent.EXTRA_PROCESS_TEXT_READONLY, true));
            } catch (ActivityNotFoundException again) {
                // This toast appears only when neither intent finds an activity.
                ToastHelper.showMessageRes(activity, R.string.err_no_apps_open_file);
            }
        }
    }
}

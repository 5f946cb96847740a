/*
 * Holds one delayed retry of a spreadsheet search. The activity keeps the retry it is waiting on
 * in pendingSearchRunnable. When this task runs, it first clears that slot if the slot still holds
 * this task. It then passes its saved generation, text, spreadsheet, sheet and toast flag on to
 * retrySpreadsheetSearch.
 */
package unnamed;

import net.telrario.office.ss.control.Spreadsheet;
import net.telrario.office.ss.model.baseModel.Sheet;
import net.telrario.officereader.ui.activities.ViewOfficeActivity;

// Retries a spreadsheet search a little later, while the sheet is still loading.
public final class SearchDelayRunnable implements Runnable {
    public final ViewOfficeActivity activity;
    public final int generation;
    public final String text;
    public final Spreadsheet spreadsheet;
    public final Sheet sheet;
    public final boolean showNoMatchToast;
    public final byte kind;

    public SearchDelayRunnable(ViewOfficeActivity activity, int generation, String text, Spreadsheet spreadsheet, Sheet sheet,
                               boolean showNoMatchToast, byte kind) {
        this.activity = activity;
        this.generation = generation;
        this.text = text;
        this.spreadsheet = spreadsheet;
        this.sheet = sheet;
        this.showNoMatchToast = showNoMatchToast;
        this.kind = kind;
    }

    @Override
    public void run() {
        // The identity check means a newer retry, posted after this one, stays recorded as pending
        // when this older one runs.
        if (activity.pendingSearchRunnable == this) activity.pendingSearchRunnable = null;
        activity.retrySpreadsheetSearch(generation, text, spreadsheet, sheet, showNoMatchToast);
    }
}

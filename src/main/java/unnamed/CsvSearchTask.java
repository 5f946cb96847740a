package unnamed;

import net.telrario.office.ss.control.Spreadsheet;
import net.telrario.office.ss.model.baseModel.Sheet;
import net.telrario.office.ss.other.FindingManager;
import net.telrario.officereader.R;
import net.telrario.officereader.ui.activities.ViewCsvActivity;

/**
 * The CSV/TSV viewer's search of one query on one sheet. Posted (debounced) on the main thread, it
 * hands the cell scan to the viewer's search executor; the scan stops once the search is no
 * longer current, and its hits are installed on the spreadsheet back on the main thread, where
 * the count is shown (and "no result" told when the search was asked for at once).
 */
public final class CsvSearchTask implements Runnable {
    public final ViewCsvActivity activity;
    public final int generation;
    public final Spreadsheet spreadsheet;
    public final Sheet sheet;
    public final String query;

    public CsvSearchTask(ViewCsvActivity activity, int generation, Spreadsheet spreadsheet, Sheet sheet, String query) {
        this.activity = activity;
        this.generation = generation;
        this.spreadsheet = spreadsheet;
        this.sheet = sheet;
        this.query = query;
    }

    @Override
    public void run() {
        ViewCsvActivity a = activity;
        if (a.pendingSearch == this) a.pendingSearch = null;
        if (!a.isSearchCurrent(generation, spreadsheet, sheet) || a.mSearchExecutor.isShutdown()) return;
        a.searchFuture = a.mSearchExecutor.submit(() -> {
            FindingManager.SearchResult result = FindingManager.collectCells(sheet, query,
                    () -> Thread.currentThread().isInterrupted() || a.mSearchGeneration.get() != generation);
            a.mSearchHandler.post(() -> {
                if (!a.isSearchCurrent(generation, spreadsheet, sheet)) return;
                a.searchFuture = null;
                a.searchFinished = true;
                a.searchHasHits = result != null && spreadsheet.applySearchResult(result);
                a.updateSearchCount();
                if (!a.searchHasHits && a.searchImmediate) {
                    ToastUtils.showMessage(a, R.string.msg_no_result_found);
                }
            });
        });
    }
}

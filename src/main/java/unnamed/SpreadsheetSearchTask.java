package unnamed;

import net.telrario.office.ss.control.Spreadsheet;
import net.telrario.office.ss.model.baseModel.Sheet;
import net.telrario.office.ss.other.FindingManager;
import net.telrario.officereader.ui.activities.ViewOfficeActivity;

/**
 * Collects a spreadsheet search on the search executor and hands the result (or the error) back
 * to the activity on the main thread. The search stops early once the thread is interrupted or the
 * activity has moved on to a newer search generation.
 */
public final class SpreadsheetSearchTask implements Runnable {
    private final ViewOfficeActivity activity;
    private final Spreadsheet spreadsheet;
    private final String text;
    private final int generation;
    private final boolean showNoMatchToast;

    public SpreadsheetSearchTask(ViewOfficeActivity activity, Spreadsheet spreadsheet, String text, int generation,
            boolean showNoMatchToast) {
        this.activity = activity;
        this.spreadsheet = spreadsheet;
        this.text = text;
        this.generation = generation;
        this.showNoMatchToast = showNoMatchToast;
    }

    @Override
    public void run() {
        FindingManager.SearchResult result = null;
        Exception error = null;
        try {
            Sheet sheet = spreadsheet.getSheetView() == null ? null : spreadsheet.getSheetView().getCurrentSheet();
            result = FindingManager.collectCells(sheet, text,
                    () -> Thread.currentThread().isInterrupted() || activity.searchGeneration.get() != generation);
        } catch (Exception e) {
            error = e;
        }
        if (Thread.currentThread().isInterrupted()) {
            return;
        }
        final FindingManager.SearchResult found = result;
        final Exception failure = error;
        activity.uiHandler.post(() -> activity.onSpreadsheetSearchFinished(generation, text, spreadsheet, failure, found,
                showNoMatchToast));
    }
}

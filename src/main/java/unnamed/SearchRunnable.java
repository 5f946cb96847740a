/*
 * Office viewer search steps. Built with the query first, it is the delayed search posted on the main thread
 * (runSearch). Built with the finder first, it runs on the search executor, prepares a Word or presentation
 * search there and hands the prepared result back to the main thread.
 */
package unnamed;

import net.telrario.office.pg.control.PGFind;
import net.telrario.office.system.Findable;
import net.telrario.office.wp.control.WPFind;
import net.telrario.officereader.ui.activities.ViewOfficeActivity;

public final class SearchRunnable implements Runnable {
    public final ViewOfficeActivity activity;
    public final Findable findable;
    public final String query;
    public final int generation;
    public final boolean showNoMatchToast;
    public final boolean background;

    public SearchRunnable(ViewOfficeActivity activity, String query, Findable findable, int generation, boolean showNoMatchToast) {
        this(activity, findable, query, generation, showNoMatchToast, false);
    }

    public SearchRunnable(ViewOfficeActivity activity, Findable findable, String query, int generation, boolean showNoMatchToast) {
        this(activity, findable, query, generation, showNoMatchToast, true);
    }

    private SearchRunnable(ViewOfficeActivity activity, Findable findable, String query, int generation,
                           boolean showNoMatchToast, boolean background) {
        this.activity = activity;
        this.findable = findable;
        this.query = query;
        this.generation = generation;
        this.showNoMatchToast = showNoMatchToast;
        this.background = background;
    }

    @Override
    public void run() {
        if (!background) {
            activity.runSearch(query, findable, generation, showNoMatchToast);
            return;
        }
        if (activity.searchGeneration.get() != generation || Thread.currentThread().isInterrupted()) return;
        Object prepared = null;
        try {
            if (findable instanceof WPFind) prepared = ((WPFind) findable).prepareSearch(query);
            else if (findable instanceof PGFind) prepared = ((PGFind) findable).prepareSearch(query);
        } catch (RuntimeException e) {
            ErrorLogger.log(e);
        }
        if (Thread.currentThread().isInterrupted()) return;
        Object result = prepared;
        activity.uiHandler.post(() -> activity.onSearchPrepared(generation, query, findable, result, showNoMatchToast));
    }
}

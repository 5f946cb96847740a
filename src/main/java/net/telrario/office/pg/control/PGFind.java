/*
 * Finds the paragraphs whose text contains a query, ignoring case, and steps through them while
 * the presentation highlights the current one. prepareSearch builds a result list without touching
 * any state. applySearchResult installs that list, picks the first hit and calls show, so find is
 * simply the two calls in order. The results list and the current index are shared by the stepping
 * and query methods.
 */
package net.telrario.office.pg.control;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.telrario.office.pg.model.PGModel;
import net.telrario.office.pg.model.PGSlide;
import net.telrario.office.system.IFind;

/** Text search over the slides: each paragraph that holds the text is one result. */
public class PGFind implements IFind {
    /** The paragraphs that match a query, with their slides. */
    public static final class PreparedSearch {
        /**
         * paragraphs and slides are parallel lists: entry k of slides is the zero-based slide
         * index of paragraph k.
         */
        final List<PGSlide.Paragraph> paragraphs = new ArrayList<>();
        final List<Integer> slides = new ArrayList<>();
    }

    private final PGControl control;
    private PreparedSearch results = new PreparedSearch();
    /**
     * Index into results of the hit on screen, or -1 when there is none.
     */
    private int current = -1;

    public PGFind(PGControl control) {
        this.control = control;
    }

    public PreparedSearch prepareSearch(String query) {
        PreparedSearch search = new PreparedSearch();
        if (query == null || query.isEmpty()) return search;
        // Query and text are both lowercased with Locale.ROOT, so "Sales" matches "SALES" whatever
        // the device locale is.
        String key = query.toLowerCase(Locale.ROOT);
        PGModel model = control.getModel();
        for (int i = 0; i < model.getSlideCount(); i++) {
            for (PGSlide.Shape shape : model.getSlide(i).getShapes()) {
                for (PGSlide.Paragraph p : shape.paragraphs) {
                    // A paragraph holding the key several times is still one result.
                    if (p.text.toLowerCase(Locale.ROOT).contains(key)) {
                        search.paragraphs.add(p);
                        search.slides.add(i);
                    }
                }
            }
        }
        return search;
    }

    public boolean applySearchResult(PreparedSearch prepared) {
        results = prepared;
        // An empty result list leaves current at -1, so show clears the highlight and find returns
        // false.
        current = prepared.paragraphs.isEmpty() ? -1 : 0;
        show();
        return current >= 0;
    }

    public boolean find(String query) {
        return applySearchResult(prepareSearch(query));
    }

    public boolean findForward() {
        // Stops at the last hit instead of wrapping: with 3 hits and current at 2, 2 + 1 >= 3
        // returns false.
        if (current < 0 || current + 1 >= results.paragraphs.size()) return false;
        current++;
        show();
        return true;
    }

    public boolean findBackward() {
        // Also covers -1, so stepping back with no hits does nothing.
        if (current <= 0) return false;
        current--;
        show();
        return true;
    }

    private void show() {
        Presentation p = control.getPresentation();
        if (p == null) return;
        if (current < 0) p.setFound(null, -1);
        else p.setFound(results.paragraphs.get(current), results.slides.get(current));
    }

    public int getSearchResultCount() {
        return results.paragraphs.size();
    }

    public int getCurrentSearchResultIndex() {
        return current;
    }

    public void resetSearchResult() {
        results = new PreparedSearch();
        current = -1;
        show();
    }

    public int getPageIndex() {
        // The slide of the current hit, or -1 when nothing is selected.
        return current < 0 ? -1 : results.slides.get(current);
    }

    public void dispose() {
        results = new PreparedSearch();
    }
}

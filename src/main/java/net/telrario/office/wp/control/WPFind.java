/*
 * Finds every case-insensitive occurrence of a query in the document's full text, then lets the
 * caller step through them. prepareSearch only reads the document and builds a PreparedSearch; it
 * changes no field here and no view. applySearchResult installs that result as the current state
 * and moves the highlight through show. The offset list and the current index are the shared state
 * that findForward, findBackward, getPageIndex and resetSearchResult all read. After
 * applySearchResult, current is -1 exactly when there is no match.
 */
package net.telrario.office.wp.control;

import java.util.ArrayList;
import java.util.List;

import net.telrario.office.system.IFind;

/** Text search over a Word document: every match is found at once, then stepped through. */
public class WPFind implements IFind {
    /** Matches of a query, worked out off the main thread and applied on it. */
    public static final class PreparedSearch {
        final String query;
        final List<Long> offsets;

        PreparedSearch(String query, List<Long> offsets) {
            this.query = query;
            this.offsets = offsets;
        }
    }

    private WPControl control;
    private List<Long> offsets = new ArrayList<>();
    private int queryLength;
    private int current = -1;

    public WPFind(WPControl control) {
        this.control = control;
    }

    /**
     * Tests every start position, so matches may overlap: "aa" in "aaa" gives offsets 0 and 1. A
     * null or empty query yields an empty list without reading the text.
     */
    public PreparedSearch prepareSearch(String query) {
        List<Long> found = new ArrayList<>();
        if (query != null && !query.isEmpty()) {
            String text = control.getDocument().getText(0, control.getDocument().getLength());
            for (int i = 0; i + query.length() <= text.length(); i++) {
                if (text.regionMatches(true, i, query, 0, query.length())) found.add((long) i);
            }
        }
        return new PreparedSearch(query, found);
    }

    /** Shows the first match of a prepared search; false when there is none. */
    public boolean applySearchResult(PreparedSearch prepared) {
        // Takes the prepared list itself rather than a copy.
        offsets = prepared.offsets;
        queryLength = prepared.query == null ? 0 : prepared.query.length();
        current = offsets.isEmpty() ? -1 : 0;
        show();
        return current >= 0;
    }

    public boolean find(String query) {
        return applySearchResult(prepareSearch(query));
    }

    public boolean findForward() {
        // Does not wrap around: it returns false both at the last match and when there is no
        // search.
        if (current < 0 || current + 1 >= offsets.size()) return false;
        current++;
        show();
        return true;
    }

    public boolean findBackward() {
        // Also false at the first match, and while current is -1.
        if (current <= 0) return false;
        current--;
        show();
        return true;
    }

    /**
     * With no current match, the highlight is cleared by passing -1 for both ends. Otherwise the
     * match is highlighted and the view scrolls to its start.
     */
    private void show() {
        Word word = control.getWord();
        if (current < 0) {
            word.setSearchHighlight(-1, -1);
            return;
        }
        long start = offsets.get(current);
        word.setSearchHighlight(start, start + queryLength);
        word.gotoOffset(start);
    }

    public int getSearchResultCount() {
        return offsets.size();
    }

    public int getCurrentSearchResultIndex() {
        return current;
    }

    /**
     * queryLength is left as it was. It is harmless while current is -1, because show is never
     * reached with a match.
     */
    public void resetSearchResult() {
        offsets = new ArrayList<>();
        current = -1;
        control.getWord().setSearchHighlight(-1, -1);
    }

    public int getPageIndex() {
        if (current < 0) return -1;
        // at[0] is the page, zero-based; a match that is not laid out yields -1.
        float[] at = control.getWord().locate(offsets.get(current));
        return at == null ? -1 : (int) at[0];
    }

    public void dispose() {
        // Only the matches are dropped. current and control stay, so getPageIndex after dispose
        // with current still set would index an empty list.
        offsets = new ArrayList<>();
    }
}

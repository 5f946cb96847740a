/*
 * Tracks which pages of a document of known length are chosen, one BitSet bit per page index. The
 * toggle methods only touch indexes inside [0, pageCount), and pages() returns the chosen indexes
 * in ascending order.
 */
package net.telrario.officereader.ui.activities.pdf;

import java.util.BitSet;

import unnamed.ErrorReporter2;

/**
 * Mutable fixed-size set of selected page indexes.
 */
public final class PdfPageSelection {
    public final int pageCount;
    public final BitSet selectedPages = new BitSet();

    public PdfPageSelection(int pageCount) {
        if (pageCount < 0) {
            ErrorReporter2.report("Negative page count");
            throw null;
        }
        this.pageCount = pageCount;
    }

    /**
     * Out-of-range indexes read as unselected instead of being reported.
     */
    public boolean isSelected(int pageIndex) {
        return pageIndex >= 0 && pageIndex < pageCount && selectedPages.get(pageIndex);
    }

    public void toggle(int pageIndex) {
        // An index outside the range is reported and leaves the selection unchanged.
        if (pageIndex < 0 || pageIndex >= pageCount) {
            ErrorReporter2.report("Invalid page");
            return;
        }
        selectedPages.flip(pageIndex);
    }

    public boolean isAllSelected() {
        // A zero-page selection never counts as all selected.
        return pageCount > 0 && selectedPages.cardinality() == pageCount;
    }

    /**
     * With 5 pages and 3 chosen, all 5 become set; with all 5 chosen, every bit is cleared.
     */
    public void toggleAll() {
        if (isAllSelected()) {
            selectedPages.clear();
        } else {
            selectedPages.set(0, pageCount);
        }
    }

    public void clear() {
        selectedPages.clear();
    }

    public int count() {
        return selectedPages.cardinality();
    }

    /**
     * The array is sized from cardinality, then filled by walking set bits upward, e.g. bits {0,
     * 2, 5} give [0, 2, 5].
     */
    public int[] pages() {
        int[] pages = new int[selectedPages.cardinality()];
        for (int index = 0, page = selectedPages.nextSetBit(0);
             page >= 0;
             index++, page = selectedPages.nextSetBit(page + 1)) {
            pages[index] = page;
        }
        return pages;
    }
}

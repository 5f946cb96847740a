/*
 * Checks that a selection between two (page, character) ends is put in order, clamped to each page
 * and joined page by page, that null pages are skipped, and that ends outside the document give no
 * text.
 */
package com.github.barteksc.pdfviewer;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class SelectionRangeTest {
    private static final String[] PAGES = {"alpha beta", null, "gamma delta"};

    private static String text(SelectionRange range) {
        return range.text(PAGES.length, page -> PAGES[page]);
    }

    @Test
    public void aBackwardDragIsOrderedAndSpansPagesSkippingEmptyOnes() {
        // The ends (2, 5) and (0, 6) get swapped: page 0 from 6 gives "beta", null page 1 adds
        // nothing, and page 2 up to 5 gives "gamma".
        assertEquals("beta" + "gamma", text(SelectionRange.ordered(2, 5, 0, 6)));
        assertEquals("ta", text(SelectionRange.ordered(0, 10, 0, 8)));
        // -3 and 99 are clamped to the 0..10 span of "alpha beta".
        assertEquals("alpha beta", text(SelectionRange.ordered(0, -3, 0, 99)));
    }

    @Test
    public void aRangeOutsideTheDocumentGivesNoText() {
        // Page 3 lies past the three pages, and page -1 before the first.
        assertEquals("", text(SelectionRange.ordered(0, 0, 3, 1)));
        assertEquals("", text(SelectionRange.ordered(-1, 0, 0, 4)));
    }
}

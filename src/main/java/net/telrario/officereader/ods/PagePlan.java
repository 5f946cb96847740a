package net.telrario.officereader.ods;

import java.util.List;

import unnamed.IntPair;

/** How a sheet is cut into PDF pages: row segments [first, second) and the column groups drawn for each. */
public final class PagePlan {
    public final OdsDocument.UsedRange range;
    public final int[] rowHeights;
    public final List<IntPair> pages;
    public final int columnsPerPage;

    public PagePlan(OdsDocument.UsedRange range, int[] rowHeights, List<IntPair> pages, int columnsPerPage) {
        this.range = range;
        this.rowHeights = rowHeights;
        this.pages = pages;
        this.columnsPerPage = columnsPerPage;
    }
}

package com.github.barteksc.pdfviewer.model;

import java.util.List;

import unnamed.SearchMatch;

/** The matches of a search on one page, from its first match on. */
public final class SearchRecord {
    public final int page;
    public final int start;
    public List<SearchMatch> data;

    public SearchRecord(int page, int start) {
        this.page = page;
        this.start = start;
    }
}

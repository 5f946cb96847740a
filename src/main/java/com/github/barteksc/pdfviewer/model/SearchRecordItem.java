package com.github.barteksc.pdfviewer.model;

import android.graphics.RectF;

import java.util.List;

/** One search match: its first char and length in the page text, and its rectangles once worked out. */
public final class SearchRecordItem {
    public final int start;
    public final int length;
    public List<RectF> rects;

    public SearchRecordItem(int start, int length, List<RectF> rects) {
        this.start = start;
        this.length = length;
        this.rects = rects;
    }
}

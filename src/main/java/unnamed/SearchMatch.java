package unnamed;

import android.graphics.RectF;

import java.util.List;

/** One match of a PDF text search: its char offset and length on the page, and its rectangles (page units at zoom 1). */
public final class SearchMatch {
    public final int offset;
    public final int length;
    public List<RectF> rects;

    public SearchMatch(int offset, int length) {
        this.offset = offset;
        this.length = length;
    }
}

package unnamed;

import android.print.PageRange;

import java.util.function.ToIntFunction;

/** Sort key of a print page range: its first page. */
public final class PageRangeStart implements ToIntFunction<PageRange> {
    public final byte kind;

    public PageRangeStart(byte kind) {
        this.kind = kind;
    }

    @Override
    public int applyAsInt(PageRange range) {
        return range.getStart();
    }
}

/*
 * Each scroll callback is dispatched on kind, which is fixed together with target. Kind 1 casts
 * target to the reader, and any other kind casts it to the text viewer activity.
 */
package unnamed;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import net.telrario.officereader.ui.activities.ViewTextActivity;
import net.telrario.officereader.ui.text.LargeTextReader;

/** Scrolling of the large-text list: kind 1 (reader) loads the blocks around the visible rows, kind 3 (text viewer) moves the scroll handle and the reading bars. */
public final class ScrollListener extends RecyclerView.OnScrollListener {
    public final byte kind;
    public final Object target;

    public ScrollListener(byte kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
        if (kind == 1) {
            LargeTextReader r = (LargeTextReader) target;
            if (r.closed) return;
            int first = r.layoutManager.findFirstVisibleItemPosition();
            int last = r.layoutManager.findLastVisibleItemPosition();
            // A list with no visible row gives -1, and nothing is queued.
            if (first < 0) return;
            // One page on each side is queued too; for example, visible rows 4 to 6 queue pages 3
            // to 7.
            for (int page = Math.max(0, first - 1); page <= last + 1; page++) {
                r.queuePage(page);
            }
            return;
        }
        ViewTextActivity a = (ViewTextActivity) target;
        if (a.scrollHandle != null) {
            // The offset is passed with the scrollable range, which is the content height minus
            // the visible height.
            a.scrollHandle.updateScroll(recyclerView.computeVerticalScrollOffset(),
                    recyclerView.computeVerticalScrollRange() - recyclerView.computeVerticalScrollExtent());
        }
        // Events with no vertical movement leave the reading bars alone.
        if (a.readingChrome != null && dy != 0) {
            a.readingChrome.onScroll(dy);
        }
    }
}

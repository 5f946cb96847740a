/*
 * Runs one of a LargeTextReader's steps, chosen by kind, reading and writing the reader's fields
 * directly. Opening builds a LargeTextDocument, indexes it while scheduling refreshes, and reports
 * a failure through the reader's handler. Each refresh grows the adapter to the document's block
 * count and signals onReady once. A scroll frame retries until the target row is bound and laid
 * out. Any kind other than 0, 2, 4 or 5 closes the document.
 */
package unnamed;

import android.text.Layout;

import androidx.recyclerview.widget.RecyclerView;

import net.telrario.officereader.ui.text.LargeTextDocument;
import net.telrario.officereader.ui.text.LargeTextReader;

/**
 * The large-text reader's steps, by kind: 0 scroll frame (brings the target offset's line to the
 * requested place once its row is laid out), 2 refresh after indexing progress, 4 start the
 * debounced search, 5 open and index the file (open executor), 6 close the document (load executor).
 */
public final class ReaderTask implements Runnable {
    public final LargeTextReader reader;
    public final byte kind;

    public ReaderTask(LargeTextReader reader, byte kind) {
        this.reader = reader;
        this.kind = kind;
    }

    @Override
    public void run() {
        LargeTextReader r = reader;
        switch (kind) {
            case 0:
                scrollFrame(r);
                break;
            case 2:
                refresh(r);
                break;
            case 4:
                r.startSearch();
                break;
            case 5:
                open(r);
                break;
            default: {
                LargeTextDocument d = r.document;
                if (d != null) d.close();
                break;
            }
        }
    }

    private static void scrollFrame(LargeTextReader r) {
        // The flag is cleared at the start, before any early return, so it never stays set after
        // this frame has run.
        r.scrollScheduled = false;
        int page = r.pendingScrollPage;
        if (r.closed || page < 0) {
            return;
        }
        // A target beyond the known block count cannot be reached, so the scroll request is
        // dropped instead of retried.
        if (page >= r.pageCount) {
            r.resetScrollState();
            return;
        }
        RecyclerView.ViewHolder found = r.recyclerView.findViewHolderForAdapterPosition(page);
        // Until the row is bound to a loaded block and laid out, the line's position inside it is
        // unknown. The list jumps to the page with targetLine as a rough offset and schedules
        // another frame.
        if (!(found instanceof ReaderViewHolder) || ((ReaderViewHolder) found).chunk == null
                || ((ReaderViewHolder) found).textView.getLayout() == null) {
            r.layoutManager.scrollToPositionWithOffset(page, r.targetLine);
            r.scheduleScrollFrame();
            return;
        }
        ReaderViewHolder holder = (ReaderViewHolder) found;
        Layout layout = holder.textView.getLayout();
        // Clamps the target into the block. For example, a block starting at 1000 with 500 chars
        // and targetOffset 1700 gives 500, the block's end.
        int inChunk = (int) Math.max(0, Math.min(holder.chunk.text.length(), r.targetOffset - holder.chunk.start));
        int lineTop = layout.getLineTop(layout.getLineForOffset(inChunk)) + holder.textView.getTotalPaddingTop();
        // Subtracting the line's top puts that line, not the row's top, targetLine pixels below
        // the list's top; for example, targetLine 200 and lineTop 350 give an offset of -150.
        r.layoutManager.scrollToPositionWithOffset(page, r.targetLine - lineTop);
        r.lastPosition = r.targetOffset;
        r.resetScrollState();
    }

    private static void refresh(LargeTextReader r) {
        r.updateScheduled.set(false);
        LargeTextDocument d = r.document;
        if (r.closed || d == null) {
            return;
        }
        int count = d.blockCount();
        if (count != r.pageCount) {
            int before = r.pageCount;
            r.pageCount = count;
            // Growth from a non-empty list is reported as an inserted range; going from 10 to 14
            // blocks inserts rows 10 to 13. A first fill or a shrink redraws everything.
            if (before == 0 || count < before) r.adapter.notifyDataSetChanged();
            else r.adapter.notifyItemRangeInserted(before, count - before);
        }
        // ready makes onReady fire once: either when the first block exists, or when the document
        // reports complete with no blocks.
        if (!r.ready && (count > 0 || d.isComplete())) {
            r.ready = true;
            r.listener.onReady();
        }
        r.loadTargetPage();
    }

    private static void open(LargeTextReader r) {
        try {
            LargeTextDocument d = new LargeTextDocument(r.file, r.title, r.cacheDir);
            r.document = d;
            r.scheduleRefresh();
            // index receives the reader's closed flag as its stop check and scheduleRefresh as its
            // progress call. The refreshes before and after it publish the opening state and the
            // final count.
            d.index(() -> r.closed, r::scheduleRefresh);
            r.scheduleRefresh();
        } catch (Exception e) {
            // The failure is reported through the reader's handler and dropped if the reader has
            // closed in the meantime.
            r.handler.post(() -> {
                if (!r.closed) r.listener.onFailure(e);
            });
        }
    }
}

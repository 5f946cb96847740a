/*
 * Runs one highlight pass of the text against the view's document. When the result has entries, it
 * finds the index of the line that contains the result's offset and passes it to the view. The
 * result is then posted to the view as a HighlightApplyTask. Any exception is posted instead as a
 * ViewUpdateTask that carries the same request id.
 */
package unnamed;

import android.view.View;

import com.talmelia.highlightjs.HighlightJsView;

import java.util.ArrayList;

public final class RenderTask2
        implements Runnable {
    public final HighlightJsView view;
    public final String text;
    public final long offset;
    public final boolean flag;
    public final long requestId;
    public final MultiTypeCallback callback;

    public RenderTask2(HighlightJsView view, String str, long offset, boolean flag, long id, MultiTypeCallback callback) {
        this.view = view;
        text = str;
        this.offset = offset;
        this.flag = flag;
        this.requestId = id;
        this.callback = callback;
    }

    @Override
    final public void run() {
        HighlightJsView view = this.view;
        String text = this.text;
        long offset = this.offset;
        boolean flag = this.flag;
        long requestId = this.requestId;
        MultiTypeCallback callback = this.callback;

        int limit = HighlightJsView.chunkChars;
        try {
            HighlightResult warmup = Highlighter.highlight(view.document, text, offset, flag);
            if (warmup.count > 0) {
                Utf16SourceFile ctx = view.document;
                long virtualOffset = warmup.offset;
                ArrayList lineStarts = ctx.lineStarts;
                // binary search for the last line starting at or before the offset
                int lo = 0;
                int hi = lineStarts.size() - 1;
                while (lo < hi) {
                    // The midpoint is rounded up so that lo = mid always moves forward; rounding
                    // down could repeat lo = mid forever when hi = lo + 1.
                    int mid = (lo + hi + 1) >>> 1;
                    if ((long) lineStarts.get(mid) <= virtualOffset) {
                        lo = mid;
                    } else {
                        hi = mid - 1;
                    }
                }
                int lineIndex = lo;
                view.i(lineIndex, requestId, warmup);
            }
            // Posted even when count is 0, so every pass that does not throw delivers a result for
            // this request.
            view.post(new HighlightApplyTask(view, requestId, warmup, callback, (byte) 0));
        } catch (Exception e) {
            View v = view;
            v.post(new ViewUpdateTask((byte) 1, requestId, v, e));
        }
    }
}

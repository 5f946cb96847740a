/*
 * Delivers a word-selection result only if it is still current: the runner must be active, its
 * counter must still equal the generation captured when this task was built, and the target
 * PDFView must still show the same PdfFile. A newer press that moves the counter, or a document
 * change, makes run drop the result without calling the callback.
 */
package unnamed;

import com.github.barteksc.pdfviewer.PDFView;

import java.util.concurrent.atomic.AtomicInteger;

/** Hands the word that a PdfWordSelectionTask found to its callback, unless a newer press or another document came first. */
public final class WordSelectionResultTask implements Runnable {
    public final TaskRunner runner;
    public final int generation;
    public final PdfFile page;
    public final float scale;
    public final float offsetX;
    public final float offsetY;
    public final boolean extend;
    public final int anchorStart;
    public final int anchorEnd;
    public final LongPressCallback callback;
    public final PdfCharHit bounds;

    public WordSelectionResultTask(TaskRunner runner, int generation, PdfFile page, float scale, float offsetX, float offsetY,
                                   boolean extend, int anchorStart, int anchorEnd, LongPressCallback callback, PdfCharHit bounds) {
        this.runner = runner;
        this.generation = generation;
        this.page = page;
        this.scale = scale;
        this.offsetX = offsetX;
        this.offsetY = offsetY;
        this.extend = extend;
        this.anchorStart = anchorStart;
        this.anchorEnd = anchorEnd;
        this.callback = callback;
        this.bounds = bounds;
    }

    @Override
    public void run() {
        // runner.counter and runner.target are untyped, so these casts assume an AtomicInteger and
        // a PDFView; the PdfFile is compared by reference.
        if (runner.active && ((AtomicInteger) runner.counter).get() == generation && ((PDFView) runner.target).pdfFile == page) {
            callback.onWordSelected(bounds);
        }
    }
}

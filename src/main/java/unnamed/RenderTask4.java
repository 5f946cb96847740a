/*
 * Hands a long-press hit result to the consumer only if the PDF view is unchanged. The constructor
 * snapshots the generation, document, zoom, offsets, scroll direction and size, and run compares
 * each of them with the live view and the task's atomic counter. A stale result is dropped
 * silently.
 */
package unnamed;

import com.github.barteksc.pdfviewer.PDFView;

import java.util.concurrent.atomic.AtomicInteger;

public final class RenderTask4 implements Runnable {
    public final LongPressTask task;
    public final int generation;
    public final PdfFile pdfFile;
    public final float zoom;
    public final float xOffset;
    public final float yOffset;
    public final boolean viewFlag;
    public final int width;
    public final int height;
    public final SwitchingConsumer consumer;
    public final PdfCharHit hit;

    public RenderTask4(LongPressTask task, int generation, PdfFile pdfFile, float zoom, float xOffset, float yOffset, boolean viewFlag, int width, int height, SwitchingConsumer consumer, PdfCharHit hit) {
        this.task = task;
        // This is the counter value when the task was queued. Any increment of the task's counter
        // makes every result queued under an older value fail the check.
        this.generation = generation;
        this.pdfFile = pdfFile;
        this.zoom = zoom;
        this.xOffset = xOffset;
        this.yOffset = yOffset;
        this.viewFlag = viewFlag;
        this.width = width;
        this.height = height;
        this.consumer = consumer;
        this.hit = hit;
    }

    @Override
    public final void run() {
        LongPressTask task = this.task;
        int generation = this.generation;
        PdfFile pdfFile = this.pdfFile;
        float zoom = this.zoom;
        float xOffset = this.xOffset;
        float yOffset = this.yOffset;
        boolean viewFlag = this.viewFlag;
        int width = this.width;
        int height = this.height;
        SwitchingConsumer consumer = this.consumer;
        PdfCharHit hit = this.hit;
        // Deliver the result only if the view is still in the state it had when the task was queued
        if (task.enabled && generation == ((AtomicInteger) task.generation).get() && !((PDFView) task.view).recycled && ((PDFView) task.view).pdfFile == pdfFile && ((PDFView) task.view).getZoom() == zoom && ((PDFView) task.view).getCurrentXOffset() == xOffset && ((PDFView) task.view).getCurrentYOffset() == yOffset && ((PDFView) task.view).swipeVertical == viewFlag && ((PDFView) task.view).getWidth() == width && ((PDFView) task.view).getHeight() == height) {
            // Zoom and offsets must match exactly as floats, so even a fractional scroll drops the
            // hit. The document must also be the same object, not just equal content.
            consumer.accept(hit);
        }
    }
}

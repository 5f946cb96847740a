package unnamed;

import com.github.barteksc.pdfviewer.PDFView;

import java.util.concurrent.atomic.AtomicInteger;

public final class RenderTask4 implements Runnable {
    public final LongPressTask task;
    public final int generation;
    public final kz4 pdfFile;
    public final float zoom;
    public final float xOffset;
    public final float yOffset;
    public final boolean viewFlag;
    public final int width;
    public final int height;
    public final SwitchingConsumer consumer;
    public final PdfCharHit hit;

    public RenderTask4(LongPressTask task, int generation, kz4 pdfFile, float zoom, float xOffset, float yOffset, boolean viewFlag, int width, int height, SwitchingConsumer consumer, PdfCharHit hit) {
        this.task = task;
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
        kz4 pdfFile = this.pdfFile;
        float zoom = this.zoom;
        float xOffset = this.xOffset;
        float yOffset = this.yOffset;
        boolean viewFlag = this.viewFlag;
        int width = this.width;
        int height = this.height;
        SwitchingConsumer consumer = this.consumer;
        PdfCharHit hit = this.hit;
        // Deliver the result only if the view is still in the state it had when the task was queued
        if (task.active && generation == ((AtomicInteger) task.renderGeneration).get() && !((PDFView) task.pdfView).d0 && ((PDFView) task.pdfView).S == pdfFile && ((PDFView) task.pdfView).getZoom() == zoom && ((PDFView) task.pdfView).getCurrentXOffset() == xOffset && ((PDFView) task.pdfView).getCurrentYOffset() == yOffset && ((PDFView) task.pdfView).q0 == viewFlag && ((PDFView) task.pdfView).getWidth() == width && ((PDFView) task.pdfView).getHeight() == height) {
            consumer.accept(hit);
        }
    }
}

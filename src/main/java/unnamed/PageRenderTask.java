/*
 * Renders one page's bitmap off the main thread and hands the outcome back through the renderer's
 * handler. If the job is already cancelled, call returns at once. Otherwise it fetches the page
 * from the source, copies it, and posts an OrientationRestorer carrying the copy, the page index
 * and the listener.
 */
package unnamed;

import android.graphics.Bitmap;

import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Consumer;

public final class PageRenderTask implements Callable {
    public final PageBitmapRenderer renderer;
    public final TaskState job;
    public final int pageIndex;
    public final Consumer listener;

    public PageRenderTask(PageBitmapRenderer pageBitmapRenderer, TaskState taskState, int i, Consumer consumer) {
        this.renderer = pageBitmapRenderer;
        this.job = taskState;
        this.pageIndex = i;
        this.listener = consumer;
    }

    @Override // java.util.concurrent.Callable
    public final Object call() {
        PageBitmapRenderer pageBitmapRenderer = this.renderer;
        int i = this.pageIndex;
        TaskState taskState = this.job;
        AtomicBoolean atomicBoolean = taskState.cancelled;
        if (atomicBoolean.get()) {
            return null;
        }
        Bitmap bitmap = null;
        try {
            Bitmap pageBitmap = pageBitmapRenderer.pageSource.getPageBitmap(i);
            // The cancel flag is read again after the fetch, so a job cancelled during rendering
            // posts null instead of a copy; a missing or recycled bitmap also gives null.
            if (pageBitmap != null && !pageBitmap.isRecycled() && !atomicBoolean.get()) {
                bitmap = PageBitmapRenderer.copyBitmap(pageBitmap);
            }
        } catch (RuntimeException | OutOfMemoryError e) {
        }
        // Runtime failures and OutOfMemoryError are swallowed above, leaving bitmap null, so this
        // callback is still posted with null.
        pageBitmapRenderer.handler.post(new OrientationRestorer(pageBitmapRenderer, taskState, bitmap, i, this.listener, (byte) 1));
        return null;
    }
}

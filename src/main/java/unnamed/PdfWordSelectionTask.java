/*
 * Runs one word-selection request for a PDF page and hands the outcome to the runner's Handler.
 * The request is dropped unless the thread is not interrupted and the runner's counter still
 * equals the generation captured at construction, so a newer request turns older ones into no-ops.
 * The bounds of a found word are posted in a WordSelectionResultTask, together with the scale,
 * offsets, extend flag, anchors and callback. An Error is rewrapped and posted in an
 * ErrorRunnable, which throws it on the handler's thread.
 */
package unnamed;

import android.os.Handler;

import com.shockwave.pdfium.util.SizeF;

import java.util.concurrent.atomic.AtomicInteger;

public final class PdfWordSelectionTask implements Runnable {
   public final TaskRunner runner;
   public final int generation;
   public final PdfFile page;
   public final int pageIndex;
   public final float x;
   public final float y;
   public final SizeF pageSize;
   public final SizeF targetSize;
   public final float scale;
   public final float offsetX;
   public final float offsetY;
   public final boolean extend;
   public final int anchorStart;
   public final int anchorEnd;
   public final LongPressCallback callback;

   public PdfWordSelectionTask(TaskRunner runner, int generation, PdfFile page, int pageIndex, float x, float y, SizeF pageSize, SizeF targetSize, float scale, float offsetX, float offsetY, boolean extend, int anchorStart, int anchorEnd, LongPressCallback callback) {
      this.runner = runner;
      this.generation = generation;
      this.page = page;
      this.pageIndex = pageIndex;
      this.x = x;
      this.y = y;
      this.pageSize = pageSize;
      this.targetSize = targetSize;
      this.scale = scale;
      this.offsetX = offsetX;
      this.offsetY = offsetY;
      this.extend = extend;
      this.anchorStart = anchorStart;
      this.anchorEnd = anchorEnd;
      this.callback = callback;
   }

   @Override
   public final void run() {
      PdfFile page = this.page;
      int pageIndex = this.pageIndex;
      float x = this.x;
      float y = this.y;
      SizeF pageSize = this.pageSize;
      SizeF targetSize = this.targetSize;
      TaskRunner runner = this.runner;
      Handler handler = (Handler)runner.key;
      // Skip work that was cancelled or superseded by a newer request
      if (!Thread.currentThread().isInterrupted() && ((AtomicInteger)runner.counter).get() == this.generation) {
         PdfCharHit bounds;
         try {
            // The touch point, page size, target size and page index go straight to getCharAt. A
            // RuntimeException here ends the task with nothing posted.
            bounds = page.getCharAt(x, y, pageSize.getWidth(), pageSize.getHeight(), targetSize.getWidth(), targetSize.getHeight(), pageIndex);
         } catch (RuntimeException e) {
            return;
         } catch (Error error) {
            // The thrown Error is not passed on. Instead a new Error of the same broad kind is
            // built, with a fixed message, no cause and a single stack frame naming
            // TaskRunner.select.
            Error reported;
            if (error instanceof OutOfMemoryError) {
               reported = new OutOfMemoryError("PDF word selection failed");
            } else if (error instanceof StackOverflowError) {
               reported = new StackOverflowError("PDF word selection failed");
            } else if (error instanceof LinkageError) {
               reported = new LinkageError("PDF word selection failed");
            } else {
               reported = new Error("PDF word selection failed");
            }

            reported.initCause((Throwable)null);
            reported.setStackTrace(new StackTraceElement[]{new StackTraceElement(TaskRunner.class.getName(), "select", (String)null, -1)});
            handler.post(new ErrorRunnable(reported, (byte)0));
            return;
         }

         // A null result also posts nothing. Interruption is checked again because it may have
         // been set while getCharAt ran.
         if (bounds != null) {
            if (!Thread.currentThread().isInterrupted()) {
               handler.post(new WordSelectionResultTask(runner, this.generation, page, this.scale, this.offsetX, this.offsetY, this.extend, this.anchorStart, this.anchorEnd, this.callback, bounds));
            }

         }
      }
   }
}

/*
 * Draws one bitmap on a single PDF page on a background thread, writes the page to the print file
 * descriptor, then reports to the print write callback. doInBackground returns null on success or
 * cancellation and the caught Throwable on failure. onPostExecute checks the cancellation signal
 * before the result, so a cancel is reported as cancelled even when an error was caught.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.pdf.PdfDocument;
import android.os.AsyncTask;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.print.PageRange;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.pdf.PrintedPdfDocument;
import android.util.Log;

import android.util.Base64;

import java.io.File;
import java.io.FileOutputStream;

import net.telrario.officereader.executors.PrintFileExecutor;
import net.telrario.officereader.ui.activities.impl.XdwPrintController;
import java.io.IOException;

public final class PrintPageTask extends AsyncTask implements Runnable {
   public final PrintAttributes attributes;
   public final Bitmap bitmap;
   public final PrintDocumentAdapter.WriteResultCallback callback;
   public final ParcelFileDescriptor fileDescriptor;
   public final PrintJobHolder helper;
   public final byte scaleMode;
   public final CancellationSignal signal;

   public PrintPageTask(PrintJobHolder helper, CancellationSignal signal, PrintAttributes attributes, Bitmap bitmap, PrintAttributes layoutAttributes, int scaleMode, ParcelFileDescriptor fileDescriptor, PrintDocumentAdapter.WriteResultCallback callback) {
      this.helper = helper;
      this.signal = signal;
      this.attributes = attributes;
      this.bitmap = bitmap;
      // Narrowed to a byte. Only the value 2 selects fill scaling.
      this.scaleMode = (byte)scaleMode;
      this.fileDescriptor = fileDescriptor;
      this.callback = callback;
   }

   // The XDW print/convert role: one rendered page (a JPEG data URL) goes into the job's PDF.
   public XdwPrintController controller;
   public ConversionTask job;
   public String dataUrl;
   public double pageWidth;
   public double pageHeight;
   public int pageIndex;

   public PrintPageTask(XdwPrintController controller, ConversionTask job, String dataUrl, double pageWidth, double pageHeight, int pageIndex) {
      this(null, null, null, null, null, 0, null, null);
      this.controller = controller;
      this.job = job;
      this.dataUrl = dataUrl;
      this.pageWidth = pageWidth;
      this.pageHeight = pageHeight;
      this.pageIndex = pageIndex;
   }

   /**
    * Adds the page to the job's PDF. Then the next page is requested, or after the last one the PDF is
    * finished and handed to the conversion listener or printed; a failure aborts the job.
    */
   @Override
   public final void run() {
      ConversionTask job = this.job;
      XdwPrintController controller = this.controller;
      if (job.cancelled || job.pdfWriter == null) return;
      try {
         byte[] jpeg = Base64.decode(dataUrl.substring(dataUrl.indexOf(',') + 1), Base64.DEFAULT);
         BitmapFactory.Options bounds = new BitmapFactory.Options();
         bounds.inJustDecodeBounds = true;
         BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length, bounds);
         if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
            throw new IOException("Invalid page image");
         }
         job.pdfWriter.addPage(jpeg, bounds.outWidth, bounds.outHeight, pageWidth, pageHeight);
         int next = pageIndex + 1;
         if (next < job.pageCount) {
            controller.mainHandler.post(() -> {
               job.pageTotal = next;
               controller.requestPage(job);
            });
            return;
         }
         job.pdfWriter.finish();
         // The finished PDF now belongs to its receiver, so releasing the job keeps it.
         File output = job.outputFile;
         job.outputFile = null;
         if (job.hasListener()) {
            controller.mainHandler.post(() -> job.listener.accept(output));
         } else {
            ActivityContextHolder print = controller.printContext;
            controller.mainHandler.post(() -> PrintFileExecutor.printTemporaryPdf(print.context, print.activity, print.activity, output.getPath(), job.name));
         }
         controller.releaseJobResources(job);
      } catch (IOException | RuntimeException | OutOfMemoryError e) {
         controller.mainHandler.post(() -> controller.abortJob(job, true));
      }
   }

   @Override
   public final Object doInBackground(Object[] params) {
      PrintAttributes attributes = this.attributes;
      CancellationSignal signal = this.signal;
      ParcelFileDescriptor fileDescriptor = this.fileDescriptor;
      Bitmap source = this.bitmap;
      try {
         // Checked before and after the colour conversion, so a cancel skips the PDF work. The
         // null returned here is reported as cancelled.
         if (signal.isCanceled()) {
            return null;
         }
         PrintedPdfDocument document = new PrintedPdfDocument(this.helper.context, attributes);
         // The result is compared with source in the finally block and recycled only when it is a
         // different object, so the caller's bitmap stays usable.
         Bitmap bitmap = forColorMode(source, attributes.getColorMode());
         if (signal.isCanceled()) {
            return null;
         }
         try {
            PdfDocument.Page page = document.startPage(1);
            PdfDocument.PageInfo info = page.getInfo();
            RectF content = new RectF(info.getContentRect());
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            Matrix matrix = new Matrix();
            float widthScale = content.width() / width;
            float scale;
            // Mode 2 fills the whole page, any other mode fits the bitmap inside it
            if (this.scaleMode == 2) {
               // Example: a 600x400 content rect and a 300x100 bitmap give a width scale of 2 and
               // a height scale of 4. Mode 2 takes 4, so the image covers the page and its sides
               // spill over; any other mode takes 2.
               scale = Math.max(widthScale, content.height() / height);
            } else {
               scale = Math.min(widthScale, content.height() / height);
            }
            matrix.postScale(scale, scale);
            // Centres the scaled image. With scale 2 above, the 600x200 image gets a horizontal
            // offset of 0 and a vertical offset of 100.
            matrix.postTranslate((content.width() - width * scale) / 2.0F, (content.height() - height * scale) / 2.0F);
            page.getCanvas().drawBitmap(bitmap, matrix, null);
            document.finishPage(page);
            // The page is finished either way, so the document can close, but nothing is written
            // once the print is cancelled.
            if (!signal.isCanceled()) {
               document.writeTo(new FileOutputStream(fileDescriptor.getFileDescriptor()));
            }
         } finally {
            // Runs on success, cancel and error alike. An IOException from closing the descriptor
            // is dropped, so it cannot replace an earlier failure.
            document.close();
            if (fileDescriptor != null) {
               try {
                  fileDescriptor.close();
               } catch (IOException ignored) {
               }
            }
            if (bitmap != source) {
               bitmap.recycle();
            }
         }
         return null;
      } catch (Throwable throwable) {
         return throwable;
      }
   }

   @Override
   public final void onPostExecute(Object result) {
      Throwable error = (Throwable)result;
      if (this.signal.isCanceled()) {
         this.callback.onWriteCancelled();
      } else if (error == null) {
         PrintDocumentAdapter.WriteResultCallback callback = this.callback;
         // Only one page is ever drawn, so the whole range is reported.
         PageRange[] pages = new PageRange[]{PageRange.ALL_PAGES};
         callback.onWriteFinished(pages);
      } else {
         Log.e("PrintHelper", "Error writing printed content", error);
         // Failures are logged with their cause but passed to the callback with a null message.
         this.callback.onWriteFailed((CharSequence)null);
      }

   }

   // A monochrome job gets a grey copy of the bitmap; any other colour mode prints the bitmap itself.
   public static Bitmap forColorMode(Bitmap source, int colorMode) {
      if (colorMode != PrintAttributes.COLOR_MODE_MONOCHROME) {
         return source;
      }
      Bitmap grey = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
      ColorMatrix matrix = new ColorMatrix();
      matrix.setSaturation(0.0F);
      Paint paint = new Paint();
      paint.setColorFilter(new ColorMatrixColorFilter(matrix));
      new Canvas(grey).drawBitmap(source, 0.0F, 0.0F, paint);
      return grey;
   }
}

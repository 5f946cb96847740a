/*
 * Writes one bitmap as a one-page PDF for a print job, off the main thread. The page takes the
 * job's paper size less its minimum margins; mode 2 fills that area (cropping), any other mode
 * fits the whole bitmap into it.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.pdf.PdfDocument;
import android.os.AsyncTask;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.print.PageRange;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;

import java.io.FileOutputStream;

/**
 * doInBackground returns a failure rather than throwing, so onPostExecute on the main thread
 * reports it; null means done or cancelled.
 */
public final class BitmapPrintTask extends AsyncTask<Void, Void, Throwable> {
    public final PrintJobHolder host;
    public final CancellationSignal cancellationSignal;
    public final PrintAttributes oldAttributes;
    public final Bitmap bitmap;
    public final PrintAttributes attributes;
    /**
     * 2 fills and crops; any other value fits.
     */
    public final byte mode;
    public final ParcelFileDescriptor output;
    public final PrintDocumentAdapter.WriteResultCallback callback;

    public BitmapPrintTask(PrintJobHolder host, CancellationSignal cancellationSignal, PrintAttributes oldAttributes, Bitmap bitmap,
            PrintAttributes attributes, byte mode, ParcelFileDescriptor output, PrintDocumentAdapter.WriteResultCallback callback) {
        this.host = host;
        this.cancellationSignal = cancellationSignal;
        this.oldAttributes = oldAttributes;
        this.bitmap = bitmap;
        this.attributes = attributes;
        this.mode = mode;
        this.output = output;
        this.callback = callback;
    }

    /** Mils (thousandths of an inch) to PostScript points. */
    public static int toPoints(int mils) {
        // Example: 8500 mils gives 8500 * 72 / 1000 = 612 points.
        return Math.round(mils * 72f / 1000f);
    }

    @Override
    protected Throwable doInBackground(Void... params) {
        // A job cancelled before it starts does no work, and onPostExecute reports the cancel.
        if (cancellationSignal.isCanceled()) return null;
        PdfDocument document = new PdfDocument();
        try {
            // A4 is used when there are no attributes or no media size.
            PrintAttributes.MediaSize size = attributes == null || attributes.getMediaSize() == null
                    ? PrintAttributes.MediaSize.ISO_A4 : attributes.getMediaSize();
            int width = toPoints(size.getWidthMils());
            int height = toPoints(size.getHeightMils());
            PdfDocument.Page page = document.startPage(new PdfDocument.PageInfo.Builder(width, height, 1).create());
            PrintAttributes.Margins margins = attributes == null ? null : attributes.getMinMargins();
            RectF content = new RectF(0, 0, width, height);
            // Without minimum margins the bitmap may use the whole page.
            if (margins != null) {
                content.set(toPoints(margins.getLeftMils()), toPoints(margins.getTopMils()),
                        width - toPoints(margins.getRightMils()), height - toPoints(margins.getBottomMils()));
            }
            float scaleX = content.width() / bitmap.getWidth();
            float scaleY = content.height() / bitmap.getHeight();
            // Example: a 500 by 700 area and a 1000 by 1000 bitmap give 0.5 and 0.7; fit draws 500
            // by 500, while fill draws 700 by 700 and loses 100 points on each side.
            float scale = mode == 2 ? Math.max(scaleX, scaleY) : Math.min(scaleX, scaleY);
            Matrix matrix = new Matrix();
            matrix.postScale(scale, scale);
            // Centres the scaled bitmap; for fill the offset can be negative, such as 0 + (500 -
            // 700) / 2 = -100.
            matrix.postTranslate(content.left + (content.width() - bitmap.getWidth() * scale) / 2f,
                    content.top + (content.height() - bitmap.getHeight() * scale) / 2f);
            Canvas canvas = page.getCanvas();
            canvas.save();
            // The clip keeps a cropped bitmap out of the margins.
            canvas.clipRect(content);
            canvas.drawBitmap(bitmap, matrix, new Paint(Paint.FILTER_BITMAP_FLAG));
            canvas.restore();
            document.finishPage(page);
            // Checked again after drawing so a late cancel skips the write.
            if (cancellationSignal.isCanceled()) return null;
            try (FileOutputStream stream = new FileOutputStream(output.getFileDescriptor())) {
                document.writeTo(stream);
            }
            return null;
        } catch (Throwable t) {
            return t;
        } finally {
            // The document is closed on every path, including the early return after a cancel.
            document.close();
        }
    }

    @Override
    protected void onPostExecute(Throwable error) {
        // Cancel is checked first, so a cancelled job is reported as cancelled even if the write
        // failed.
        if (cancellationSignal.isCanceled()) {
            callback.onWriteCancelled();
        } else if (error != null) {
            callback.onWriteFailed(error.getMessage());
        } else {
            // ALL_PAGES matches the single page that was written.
            callback.onWriteFinished(new PageRange[]{PageRange.ALL_PAGES});
        }
    }
}

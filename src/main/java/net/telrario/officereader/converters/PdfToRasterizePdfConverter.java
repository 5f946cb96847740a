/*
 * Produces a PDF whose pages are images of the source PDF's pages. Each page is rendered with
 * Pdfium into a bitmap, drawn onto a new android PdfDocument page, and the result is written to
 * destFilePath through AtomicConversionOutput. convert() checks the inputs, sets a .pdf
 * destination and starts a PdfRasterizeJob on the main dispatcher; doConvert (ConversionJobs) moves
 * the work onto the IO dispatcher.
 */
package net.telrario.officereader.converters;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.pdf.PdfDocument;
import android.text.TextUtils;

import com.shockwave.pdfium.PdfiumCore;

import java.io.File;
import java.util.concurrent.CancellationException;

import net.telrario.officereader.R;

import unnamed.BinaryWriteAction;
import unnamed.ErrorReporter;
import unnamed.PdfFile;
import unnamed.ToastUtils;

public final class PdfToRasterizePdfConverter extends AbsConverter {

    /**
     * Source already opened with Pdfium; rasterizing reads its core, document and page count.
     */
    public final PdfFile pdfSource;

    public PdfToRasterizePdfConverter(Activity activity, PdfFile pdfSource, String srcFilePath) {
        super();
        this.activity = activity;
        this.srcFilePath = srcFilePath;
        this.pdfSource = pdfSource;
    }

    /**
     * Returns the canonical path of the written file, or null after reporting any failure other
     * than cancellation. Cancellation is rethrown so the coroutine stops. onProgress runs once per
     * page and is also passed to the writer.
     */
    public static final String loadRasterizedPdfFilePath(PdfToRasterizePdfConverter converter,
            Runnable onProgress) {
        PdfFile pdfSource = converter.pdfSource;
        if (pdfSource == null) {
            return null;
        }
        PdfDocument document = new PdfDocument();
        try {
            PdfiumCore pdfiumCore = pdfSource.pdfiumCore;
            com.shockwave.pdfium.PdfDocument sourceDocument = pdfSource.pdfDocument;
            int pageCount = pdfSource.pageCount;
            for (int pageIndex = 0; pageIndex < pageCount; pageIndex++) {
                onProgress.run();
                // Each page is opened before its size is queried and it is rendered.
                pdfSource.openPageIfNeeded(pageIndex);
                int pageWidth = pdfiumCore.getPageWidthPoint(sourceDocument, pageIndex);
                int pageHeight = pdfiumCore.getPageHeightPoint(sourceDocument, pageIndex);
                // Pages with a zero or negative size are skipped, so the output has fewer pages,
                // while the rest keep their source index as page number.
                if (pageWidth <= 0 || pageHeight <= 0) {
                    continue;
                }

                // Smaller pages are rendered at a higher scale to keep them legible
                double scale;
                // Example: a page 500 points wide and 700 high scales by 1.3 into a 650 by 910
                // bitmap.
                if (pageWidth < 400) {
                    scale = 1.5;
                } else if (pageWidth < 600) {
                    scale = 1.3;
                } else if (pageWidth < 800) {
                    scale = 1.1;
                } else {
                    scale = 1.0;
                }
                int bitmapWidth = (int) (pageWidth * scale);
                int bitmapHeight = (int) (pageHeight * scale);
                // RGB_565 has no alpha channel and uses two bytes per pixel, half of ARGB_8888.
                Bitmap bitmap = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.RGB_565);
                pdfiumCore.renderPageBitmap(sourceDocument, bitmap, pageIndex, 0, 0, bitmapWidth, bitmapHeight, true);

                // The page size is taken from the bitmap, so one pixel maps to one point and the
                // page numbering follows the source index.
                PdfDocument.Page page = document.startPage(new PdfDocument.PageInfo.Builder(bitmap.getWidth(),
                        bitmap.getHeight(), pageIndex).create());
                Canvas canvas = page.getCanvas();
                Paint paint = new Paint();
                paint.setColor(Color.WHITE);
                // The page is filled white before the bitmap is drawn onto it.
                canvas.drawPaint(paint);
                canvas.drawBitmap(bitmap, 0.0F, 0.0F, null);
                document.finishPage(page);
                // Recycling each page's bitmap keeps at most one page bitmap alive at a time.
                bitmap.recycle();
            }
            File file = new File(converter.destFilePath);
            AtomicConversionOutput.writeBinary(file, onProgress, new BinaryWriteAction((byte) 16, document));
            return file.getCanonicalPath();
        } catch (CancellationException e) {
            throw e;
        } catch (Exception e) {
            ErrorReporter.report(e);
            return null;
        } finally {
            // Closed on every path, including cancellation and after writing.
            document.close();
        }
    }

    @Override
    public void convert() {
        if (this.activity == null || this.pdfSource == null || TextUtils.isEmpty(this.srcFilePath)) {
            ToastUtils.showErrorToast(this.activity, R.string.msg_convert_file_err);
            return;
        }
        
        setUpDestFilePath(".pdf");
        // An empty destination after setUpDestFilePath aborts with the error toast before any task
        // is created.
        if (TextUtils.isEmpty(this.destFilePath)) {
            ToastUtils.showErrorToast(this.activity, R.string.msg_convert_file_err);
            return;
        }

        // The task is stored through setTask before it starts, so a cancel always reaches it.
        setTask(ConversionJobs.start(new PdfRasterizeJob(this), null));
    }
}

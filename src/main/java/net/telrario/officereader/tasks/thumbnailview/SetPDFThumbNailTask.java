/*
 * Produces a thumbnail for one page of a PDF through an already opened shared document and shows
 * it in an ImageView. doInBackground first tries the per-page disk cache; otherwise it opens the
 * page if needed, sizes a bitmap to fit the target, renders it, and writes it to the cache. A
 * bitmap that is not returned is recycled before the method ends, and onPostExecute sets any
 * result on the view.
 */
package net.telrario.officereader.tasks.thumbnailview;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.shockwave.pdfium.PdfDocument;
import com.shockwave.pdfium.PdfiumCore;

import net.telrario.officereader.tasks.ThumbnailManager;

import unnamed.BitmapDecoder;
import unnamed.CancellableTask;
import unnamed.ErrorLogger;
import unnamed.PdfFile;
import unnamed.StringUtils2;

public class SetPDFThumbNailTask extends CancellableTask {

    public final Context context;
    public final String path;
    public final int pageIndex;
    public final ImageView imageView;
    public final PdfFile pdfFile;

    public SetPDFThumbNailTask(Context context, String path, PdfFile pdfFile, int pageIndex, ImageView imageView) {
        this.context = context;
        this.path = path;
        this.pdfFile = pdfFile;
        this.pageIndex = pageIndex;
        this.imageView = imageView;
    }

    public Bitmap doInBackground(String... params) {

        Bitmap bitmap = null;
        try {
            if (isCancelled()) return null;

            int maxSize = ThumbnailManager.getTargetPixelSize(context, 320);
            if (maxSize <= 0) return null;

            String filePath = ThumbnailViewFileCacheManager.getCacheFileName(context, path, pageIndex);

            boolean isCacheExist = ThumbnailViewFileCacheManager.isCacheFileExist(context, path, pageIndex);
            if (isCacheExist) {
                Bitmap cachedBitmap = BitmapDecoder.decodeFile(filePath, maxSize, Bitmap.Config.ARGB_8888);
                if (cachedBitmap != null) return cachedBitmap;
            }
            PdfDocument doc = pdfFile.pdfDocument;
            PdfiumCore pdfiumCore = pdfFile.pdfiumCore;

            // The page must be open before its size can be read.
            pdfFile.openPageIfNeeded(pageIndex);

            int pageWidth = pdfiumCore.getPageWidthPoint(doc, pageIndex);
            int pageHeight = pdfiumCore.getPageHeightPoint(doc, pageIndex);
            // Cancellation is checked here so a bitmap is not allocated for work no longer wanted.
            if (pageWidth <= 0 || pageHeight <= 0 || isCancelled()) return null;

            // Fits the longer side to maxSize and never enlarges. A 612x792 page with maxSize 320
            // gives scale 0.404 and a 247x320 bitmap.
            double scale = Math.min(1.0, (double) maxSize / (double) Math.max(pageWidth, pageHeight));
            int width = Math.max(1, (int) Math.round(pageWidth * scale));
            int height = Math.max(1, (int) Math.round(pageHeight * scale));

            // RGB_565 uses two bytes per pixel with no alpha, half the memory of ARGB_8888.
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);

            boolean rendered = pdfiumCore.renderPageBitmapWithResult(doc, bitmap, pageIndex, 0, 0, width, height, false, false);
            // A failed or cancelled render falls through to the recycling below and returns null.
            if (rendered && !isCancelled()) {
                ThumbnailManager.saveThumbnailToExternalDirectory(context, bitmap, filePath, 320);
                return bitmap;
            }

        } catch (Exception | OutOfMemoryError e) {
            ErrorLogger.logException(e);
        } catch (Throwable e) {
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
            throw e;
        }
        // only reached when no thumbnail is returned
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
        return null;
    }

    @Override
    public Object doInBackground(Object[] params) {
        return doInBackground((String[]) params);
    }


    public void onPostExecute(Bitmap bitmap) {
        if (StringUtils2.isAnyNull(context, imageView)
                || null == bitmap) return;

        imageView.setImageBitmap(bitmap);
    }

    @Override
    public void onPostExecute(Object result) {
        onPostExecute((Bitmap) result);
    }
}

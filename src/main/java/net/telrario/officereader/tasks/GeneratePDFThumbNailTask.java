/*
 * Renders the first page of an already opened PDF with Pdfium at its point size on a background
 * thread, then caches it in memory and as a JPEG thumbnail file. It runs the same sequence as the
 * office task: derive the cache path, skip the work when a valid cache file exists, render, store
 * in ThumbNailCacheManager, write the scaled file, and set DocFragment.invalidate. onPostExecute
 * is empty.
 */
package net.telrario.officereader.tasks;

import android.content.Context;
import android.graphics.Bitmap;

import net.telrario.advancedasynctask.AdvancedAsyncTask;
import com.ralderen.utils.Logger;
import com.ralderen.utils.ObjectUtil;

import unnamed.PdfFile;
import com.shockwave.pdfium.PdfDocument;
import com.shockwave.pdfium.PdfiumCore;

import net.telrario.officereader.ui.fragments.DocFragment;

public class GeneratePDFThumbNailTask extends AdvancedAsyncTask<String, Void, Boolean> {
    private final Context context;
    private final String documentPath;
    private final PdfFile pdfFile;
    private String cachePath;

    public GeneratePDFThumbNailTask(Context context, String documentPath, PdfFile pdfFile) {
        this.context = context;
        this.documentPath = documentPath;
        this.pdfFile = pdfFile;
    }


    @Override
    protected Boolean doInBackground(String... params) {

        // An empty path returns null, not false.
        if(ObjectUtil.isEmpty(documentPath)) return null;


        try {

            this.cachePath = ThumbnailCacheFileManager.getCacheFilePath(context, documentPath);

            if(ThumbnailCacheFileManager.isCacheFileExist(context, documentPath)){
                return true;
            }


            final PdfDocument pdfDocument = pdfFile.pdfDocument;
            final PdfiumCore pdfiumCore = pdfFile.pdfiumCore;
            // Page 0 must be opened before its size can be read or the page rendered.
            pdfFile.openPageIfNeeded(0);
            // Sizes in PDF points are used directly as pixel dimensions, so a 612 by 792 point
            // page gives a 612 by 792 bitmap.
            final int width = pdfiumCore.getPageWidthPoint(pdfDocument, 0);
            final int height = pdfiumCore.getPageHeightPoint(pdfDocument, 0);
            // Bitmap.createBitmap throws on a non-positive size, so such a page returns false
            // first.
            if(width <= 0 || height <= 0) return false;

            // RGB_565 stores two bytes per pixel with no alpha, so the 612 by 792 page takes about
            // 969,000 bytes.
            final Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
            // Draws page 0 into the whole bitmap from its top-left corner.
            pdfiumCore.renderPageBitmap(pdfDocument, bitmap, 0, 0,0, width, height);

            if(bitmap != null) {
                ThumbNailCacheManager.put(cachePath, bitmap);
                ThumbNailCacheManager.saveThumbnail(context, bitmap, cachePath, 120);

                DocFragment.invalidate = true;
            }

            return true;
        }catch (Exception e){
            Logger.error(e);
        }

        return false;
    }



    @Override
    protected void onPostExecute(Boolean result) {
    }



}

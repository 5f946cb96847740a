/*
 * Builds a first-page PNG-style thumbnail for a PDF file on disk and reports whether a usable one
 * already exists. queryThumbnail is the gate: it returns a locked result, an existing valid
 * thumbnail, or an empty result, and generateThumbnail only renders when the result is empty.
 * Rendering opens the file, the document and page 0, re-checking the cancel signal and the
 * background-work gate between each step. The file signature taken before rendering must still
 * match afterwards, so a file edited mid-render is not saved. Every opened resource is released in
 * the finally block.
 */
package net.telrario.officereader.tasks;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.ParcelFileDescriptor;

import com.shockwave.pdfium.PdfDocument;
import com.shockwave.pdfium.PdfPasswordException;
import com.shockwave.pdfium.PdfiumCore;

import java.io.File;

import net.telrario.officereader.ui.LockedFileHelper;

import unnamed.CancelSignal2;
import unnamed.ErrorLogger;
import unnamed.MiscUtils;
import unnamed.RenderFailedException;

public final class PdfThumbnailHelper {

    /**
     * Render outcome that allows saving; 0 is treated as failure, and any other value saves
     * nothing.
     */
    private static final int RESULT_DONE = 1;

    /**
     * 134217728 bytes; larger files are skipped without rendering.
     */
    private static final int MAX_PDF_SIZE_BYTES = 128 * 1024 * 1024;

    public final Context context;

    public PdfThumbnailHelper(Context context) {
        this.context = context;
    }

    /**
     * Size and modification time joined by a colon, e.g. a 2048-byte file with time 123456 gives
     * "2048:123456", so either changing alters the signature.
     */
    public static String fileSignature(String thumbPath) {
        File f = new File(thumbPath);
        return f.length() + ":" + f.lastModified();
    }

    /**
     * Integer division truncates, so a 1.5 MB file reports 1 and a missing file reports 0.
     */
    public final long fileSizeMb(String thumbPath) {
        return new File(thumbPath).length() / (1024L * 1024L);
    }

    public final void generateThumbnail(String thumbPath, CancelSignal2 cancel, int maxPages) throws Exception {
        if (cancel.getAsBoolean() || !PdfThumbnailWorkController.canRunBackgroundWork()) {
            return;
        }

        // An existing thumbnail or a file already marked password-protected ends the work here.
        PdfThumbnailRequests.Result result = queryThumbnail(thumbPath);
        if (result.file != null || result.locked) {
            return;
        }

        File pdfFile = new File(thumbPath);
        if (!pdfFile.isFile() || pdfFile.length() > MAX_PDF_SIZE_BYTES) {
            return;
        }

        // Taken before rendering so the file can be checked for changes before saving.
        String signature = fileSignature(thumbPath);

        PdfiumCore core = new PdfiumCore(context);
        ParcelFileDescriptor pfd = null;
        PdfDocument doc = null;
        Bitmap bitmap = null;
        try {
            pfd = ParcelFileDescriptor.open(pdfFile, ParcelFileDescriptor.MODE_READ_ONLY);

            // Returning from inside try still runs finally, so early exits release what was opened
            // so far.
            if (cancel.getAsBoolean() || !PdfThumbnailWorkController.canRunBackgroundWork()) {
                return;
            }

            doc = core.newDocument(pfd);

            if (cancel.getAsBoolean() || !PdfThumbnailWorkController.canRunBackgroundWork()) {
                return;
            }

            core.openPage(doc, 0);

            if (cancel.getAsBoolean() || !PdfThumbnailWorkController.canRunBackgroundWork()) {
                return;
            }

            int pageWidth = core.getPageWidthPoint(doc, 0);
            int pageHeight = core.getPageHeightPoint(doc, 0);
            if (pageWidth <= 0 || pageHeight <= 0) {
                return;
            }

            // Capped at 320 even if the target is larger; scale is then capped at 1 so small pages
            // are never enlarged. A 612x792 page with maxSize 320 gives scale 0.404 and a 247x320
            // bitmap.
            int maxSize = Math.min(320, ThumbnailManager.getTargetPixelSize(context, 320));
            float scale = Math.min(maxSize / (float) pageWidth, maxSize / (float) pageHeight);
            scale = Math.min(1f, scale);
            bitmap = Bitmap.createBitmap(Math.max(1, Math.round(pageWidth * scale)), Math.max(1, Math.round(pageHeight * scale)), Bitmap.Config.ARGB_8888);

            if (cancel.getAsBoolean() || !PdfThumbnailWorkController.canRunBackgroundWork()) {
                return;
            }

            // Passes 150 when maxPages is 0 and 600 otherwise; the cancel signal is handed in so
            // rendering can stop partway.
            int renderResult = core.renderThumbnailWithBudget(doc, bitmap, 0, maxPages == 0 ? 150 : 600, cancel);
            if (renderResult == 0) {
                throw new RenderFailedException();
            }
            // Saves only when rendering finished, nothing cancelled it, and the file still has the
            // signature taken before rendering.
            if (renderResult == RESULT_DONE && !cancel.getAsBoolean() && signature.equals(fileSignature(thumbPath))) {
                ThumbnailManager.savePreparedThumbnail(context, bitmap, ThumbnailManager.getThumbnailFilePath(context, thumbPath));
            }
        } catch (PdfPasswordException e) {
            // Records the file as locked so later queries return locked and generation is skipped.
            LockedFileHelper.addLockedFile(context, thumbPath);
        } finally {
            // The bitmap is recycled on every path, including after saving, so the save call must
            // be finished with it before returning.
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
            if (doc != null) {
                // Each close is guarded separately so a failure in one still lets the next run.
                try {
                    core.closeDocument(doc);
                } catch (Exception e) {
                    ErrorLogger.logError(e);
                }
            }
            if (pfd != null) {
                try {
                    pfd.close();
                } catch (Exception e) {
                    ErrorLogger.logError(e);
                }
            }
        }
    }

    public final PdfThumbnailRequests.Result queryThumbnail(String path) throws Exception {
        String signature = fileSignature(path);
        // Locked files are reported before any thumbnail lookup.
        if (LockedFileHelper.isLockedFile(context, path)) {
            return new PdfThumbnailRequests.Result(null, "", true, signature);
        }
        if (ThumbnailManager.isThumbnailFileExist(context, path)) {
            File thumbnail = new File(ThumbnailManager.getThumbnailFilePath(context, path));
            BitmapFactory.Options options = new BitmapFactory.Options();
            // Decodes only the dimensions, allocating no pixels, to check the stored file is a
            // readable image.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(thumbnail.getPath(), options);
            if (options.outWidth > 0 && options.outHeight > 0) {
                // Extends the PDF signature with the thumbnail's own size and time, so a
                // regenerated thumbnail yields a different value.
                String thumbSignature = MiscUtils.newBuilderWith(signature, ":").append(thumbnail.length()).append(":")
                        .append(thumbnail.lastModified()).toString();
                return new PdfThumbnailRequests.Result(thumbnail, thumbSignature, false, signature);
            }
            // A thumbnail that cannot be decoded is deleted, and the method falls through to the
            // empty result so it can be regenerated.
            ThumbnailManager.deleteThumbnail(context, path);
        }
        return new PdfThumbnailRequests.Result(null, "", false, signature);
    }
}

/*
 * Hands an existing PDF file to the Android print framework. Layout reports a document-type
 * content under documentName, or reports cancellation if it was already cancelled. Write then
 * copies the whole file at filePath into the destination the framework supplies. No page count is
 * declared and the requested page ranges are never read, so the full file is always written and
 * reported as all pages.
 */
package net.telrario.officereader.ui.adapters;

import android.content.Context;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.print.PageRange;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintDocumentInfo;

import com.ralderen.utils.Logger;
import com.ralderen.utils.StreamUtil;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class PDFPrintDocumentAdapter extends PrintDocumentAdapter {


    private final String documentName;
    private final String filePath;
    private final Context context;

    public PDFPrintDocumentAdapter(Context context, String documentName, String filePath) {
        this.context = context;
        this.documentName = documentName;
        this.filePath = filePath;
    }

    @Override
    public void onFinish() {
        super.onFinish();
    }

    @Override
    public void onLayout(PrintAttributes oldAttributes, PrintAttributes newAttributes, CancellationSignal cancellationSignal, LayoutResultCallback callback, Bundle metadata) {

        // Cancellation is checked only once, on entry; a cancel that arrives after this point is
        // not seen.
        if (cancellationSignal.isCanceled()) {
            callback.onLayoutCancelled();
        } else {
            // Content type = Document
            PrintDocumentInfo pdi = new PrintDocumentInfo.Builder(documentName).setContentType(
                    PrintDocumentInfo.CONTENT_TYPE_DOCUMENT).build();

            //Second parameter is whether or not the content has changed.
            callback.onLayoutFinished(pdi, true);
        }

    }

    @Override
    public void onWrite(PageRange[] pages, ParcelFileDescriptor destination, CancellationSignal cancellationSignal, WriteResultCallback callback) {

        InputStream input = null;
        OutputStream output = null;

        try {

            // copy the file at filePath into the print destination
            input = new FileInputStream(filePath);
            output = new FileOutputStream(destination.getFileDescriptor());

            // Copies the file in 8 KB chunks; read returns -1 at end of file, which ends the loop.
            byte[] buf = new byte[8192];
            int bytesRead;

            while ((bytesRead = input.read(buf)) > 0) {
                output.write(buf, 0, bytesRead);
            }

            // Reports ALL_PAGES whatever ranges were passed in pages, which matches the full-file
            // copy above.
            callback.onWriteFinished(new PageRange[]{PageRange.ALL_PAGES});

        } catch (Exception ex) {
            Logger.error(ex);
            // Any exception, such as a missing file at filePath, is passed to the framework as a
            // failed write with its message as the reason.
            callback.onWriteFailed(ex.getMessage());
        } finally {
            // Runs on success and on failure; input and output may still be null if opening the
            // file threw.
            StreamUtil.close(input, output);
        }

    }
}

/*
 * Shows a cancellable loading dialog, then in doInBackground draws each page of the open PdfFile
 * through a bitmap onto a page of an Android PdfDocument. The result is written to a temp file
 * under cache/print. onPostExecute closes the dialog and either hands that path to
 * PrintFileExecutor or deletes the file and shows an error toast. onCancelled also deletes the
 * file. A null result from any step counts as failure.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.pdf.PdfDocument;

import com.shockwave.pdfium.util.Size;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import net.telrario.officereader.R;
import net.telrario.officereader.converters.ConversionProgressDialog;
import net.telrario.officereader.executors.PrintFileExecutor;

// Prints a password-protected PDF that is already open: its pages are rendered (at twice their
// size, for sharpness) into a temporary plain PDF, which then goes to the system print service.
public final class PrintDocumentTask extends CancellableTask<Object, Void, String> {
    public final Context printContext;
    public final Activity activity;
    public final Context context;
    public final PdfFile source;
    public final String filePath;
    public ConversionProgressDialog dialog;
    public volatile boolean cancelled;
    /**
     * Created in doInBackground and deleted by deleteOutput whenever the run fails or is
     * cancelled.
     */
    private File output;

    public PrintDocumentTask(Context printContext, Activity activity, Context context, PdfFile source, String filePath) {
        this.printContext = printContext;
        this.activity = activity;
        this.context = context;
        this.source = source;
        this.filePath = filePath;
    }

    @Override
    protected void onPreExecute() {
        // The dialog's cancel action calls cancel(true) on this task; the page loop checks
        // isCancelled before each page.
        dialog = ConversionProgressDialog.showLoading(activity, filePath, R.string.lbl_loading_wait, R.drawable.ic_pdf_24dp,
                () -> cancel(true));
    }

    @Override
    protected String doInBackground(Object... params) {
        PdfDocument document = new PdfDocument();
        try {
            File dir = new File(context.getCacheDir(), "print");
            // Without the print directory there is nowhere to write, so the run fails with null.
            if (!dir.isDirectory() && !dir.mkdirs()) return null;
            output = File.createTempFile("print-", ".pdf", dir);
            for (int i = 0; i < source.pageCount; i++) {
                // Stops between pages when the task was cancelled or the source was closed
                // meanwhile, returning null so nothing is printed.
                if (isCancelled() || source.closed) return null;
                Size size = source.pageSizes.get(i);
                // A zero or negative page size is clamped to 1, so createBitmap and the page
                // builder always get positive sizes.
                int width = Math.max(1, size.getWidth());
                int height = Math.max(1, size.getHeight());
                // For example, a 612 by 792 page gets a 1224 by 1584 bitmap. At 4 bytes per pixel
                // that is about 7.8 MB, recycled after each page.
                Bitmap bitmap = Bitmap.createBitmap(width * 2, height * 2, Bitmap.Config.ARGB_8888);
                try {
                    // Erased to white first, so any pixel the render leaves untouched prints as
                    // white.
                    bitmap.eraseColor(Color.WHITE);
                    if (!source.renderPage(bitmap, i, new Rect(0, 0, width * 2, height * 2), true, true)) return null;
                    // The PDF page keeps the original size, with page numbers counted from 1. The
                    // canvas is scaled by half so the doubled bitmap fills it exactly.
                    PdfDocument.Page page = document.startPage(new PdfDocument.PageInfo.Builder(width, height, i + 1).create());
                    Canvas canvas = page.getCanvas();
                    canvas.scale(0.5f, 0.5f);
                    canvas.drawBitmap(bitmap, 0f, 0f, null);
                    document.finishPage(page);
                } finally {
                    bitmap.recycle();
                }
            }
            // The document is written only after every page has rendered, so a partial run never
            // produces a printable path.
            try (FileOutputStream out = new FileOutputStream(output)) {
                document.writeTo(out);
            }
            // A cancel that arrives during the write still discards the result.
            return isCancelled() ? null : output.getAbsolutePath();
        } catch (IOException | RuntimeException | OutOfMemoryError e) {
            ErrorLogger.log(e);
            return null;
        } finally {
            // Closing in finally releases the PdfDocument on every path, including the early
            // returns.
            document.close();
        }
    }

    @Override
    protected void onPostExecute(String printablePath) {
        if (dialog != null) dialog.finish();
        if (printablePath == null) {
            deleteOutput();
            ToastHelper.show(context, R.string.err_print_file);
            return;
        }
        // The temporary copy is deleted by the print flow once printing is done or refused.
        PrintFileExecutor.printTemporaryPdf(printContext, activity, context, printablePath, new File(filePath).getName());
    }

    @Override
    protected void onCancelled(String result) {
        cancelled = true;
        if (dialog != null) dialog.finish();
        deleteOutput();
    }

    private void deleteOutput() {
        // When delete fails, the file is scheduled for deletion when the VM exits.
        if (output != null && output.exists() && !output.delete()) output.deleteOnExit();
    }
}

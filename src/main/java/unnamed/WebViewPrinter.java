/*
 * Prints a WebView in one of two ways. The first starts a system print session and runs export
 * preparation first, with shared cleanup and failure reporting. The second sends the view's print
 * adapter straight to a PDF file.
 */
package unnamed;

import android.app.Activity;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.webkit.WebView;

import java.util.concurrent.atomic.AtomicBoolean;

import net.telrario.officereader.R;
import net.telrario.officereader.utils.HwpExportPreparation;
import net.telrario.officereader.utils.PrintUtils;

public abstract class WebViewPrinter {

    /**
     * Returns false only when the host or view is missing or no print session can be started. Once
     * a session exists it returns true, even if preparation then fails, because that failure is
     * reported through reporter.
     */
    public static boolean printWebView(
            Activity host,
            WebView webView,
            String jobName,
            FailureCallback reporter
    ) {
        if (host == null || webView == null) {
            return false;
        }

        PrintUtils.WebViewPrintSession printSession = PrintUtils.tryStartWebViewPrint(host);
        if (printSession == null) {
            return false;
        }

        AtomicBoolean finished = new AtomicBoolean();
        RunnableCallback cleanup = new RunnableCallback(finished, webView, printSession, (byte) 1);
        try {
            // Both tasks handed to prepare share the same cleanup, session, view and reporter.
            HwpExportPreparation.prepare(webView,
                    new PrintExportTask(host, webView, cleanup, jobName, reporter, printSession, (byte) 6),
                    new SerialTaskRunner(cleanup, host, reporter, webView, (byte) 21));
        } catch (Exception | OutOfMemoryError e) {
            // A synchronous exception or OutOfMemoryError runs cleanup and then reports
            // err_print_file, except when the activity is finishing or destroyed, where no message
            // is shown.
            cleanup.run();
            if (!host.isFinishing() && !host.isDestroyed()) {
                reporter.failure(host.getString(R.string.err_print_file));
            }
        }
        return true;
    }

    /** Prints the WebView straight into a PDF file at path (A4, no margins); false for a missing host or view. */
    public static boolean print(Activity host, WebView webView, String path, FailureCallback callback) {
        if (host == null || webView == null) {
            return false;
        }
        // A4 at 600 by 600 dpi with no margins, built fresh for each call.
        PrintAttributes attributes = new PrintAttributes.Builder()
                .setMediaSize(PrintAttributes.MediaSize.ISO_A4)
                .setResolution(new PrintAttributes.Resolution("pdf", "pdf", 600, 600))
                .setMinMargins(PrintAttributes.Margins.NO_MARGINS).build();
        // The print job is named after the app name followed by " document".
        PrintDocumentAdapter adapter = webView.createPrintDocumentAdapter(host.getString(R.string.app_name) + " document");
        // The success action given to PrintResultCallback is empty; failures go to callback
        // together with host.
        new PdfPrinter(host, attributes).print(adapter, path, new PrintResultCallback(() -> { }, callback, host));
        return true;
    }
}

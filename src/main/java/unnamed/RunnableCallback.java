package unnamed;

import android.webkit.WebView;

import java.util.concurrent.atomic.AtomicBoolean;

import net.telrario.officereader.utils.HwpExportPreparation;
import net.telrario.officereader.utils.PrintUtils;

// Ends a WebView print once, whichever path gets there first: takes the page out of export mode
// and closes the print session so that the next print may start.
public final class RunnableCallback implements Runnable {
    public final AtomicBoolean ended;
    public final WebView webView;
    public final PrintUtils.WebViewPrintSession session;
    public final byte kind;

    public RunnableCallback(AtomicBoolean ended, WebView webView, PrintUtils.WebViewPrintSession session, byte kind) {
        this.ended = ended;
        this.webView = webView;
        this.session = session;
        this.kind = kind;
    }

    @Override
    public void run() {
        if (!ended.compareAndSet(false, true)) return;
        try {
            HwpExportPreparation.release(webView);
        } finally {
            session.close();
        }
    }
}

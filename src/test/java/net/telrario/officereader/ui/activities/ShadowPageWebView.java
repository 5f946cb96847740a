package net.telrario.officereader.ui.activities;

import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.print.PageRange;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import java.util.ArrayList;
import java.util.List;

import net.telrario.officereader.ShadowPrintManager;
import net.telrario.officereader.utils.PrintUtils;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWebView;

/**
 * The host's part of a WebView's page: a device's WebView runs the scripts a viewer sends and answers
 * each, searches its page and reports to the find listener, and calls a visual state callback once it
 * has drawn, and makes a print adapter of its page; Robolectric's does none of it, so a test keeps
 * what the viewer asked for and plays the answers and reports (the print adapter here lays out nothing).
 */
@Implements(WebView.class)
public class ShadowPageWebView extends ShadowWebView {
    WebView.FindListener findListener;
    String found;
    Boolean stepForward;
    WebView.VisualStateCallback drawn;
    long drawnId;
    final List<String> scripts = new ArrayList<>();
    final List<ValueCallback<String>> callbacks = new ArrayList<>();

    @Implementation
    protected void evaluateJavascript(String script, ValueCallback<String> callback) {
        super.evaluateJavascript(script, callback);
        scripts.add(script);
        callbacks.add(callback);
    }

    /** The latest script sent to the page that holds the part, or null. */
    static String sent(WebView webView, String part) {
        ShadowPageWebView page = Shadow.extract(webView);
        for (int i = page.scripts.size() - 1; i >= 0; i--) {
            if (page.scripts.get(i).contains(part)) return page.scripts.get(i);
        }
        return null;
    }

    /** Plays the page's answer to the latest script holding the part that still waits for one. */
    static void answer(WebView webView, String part, String value) throws InterruptedException {
        ShadowPageWebView page = Shadow.extract(webView);
        for (int i = page.scripts.size() - 1; i >= 0; i--) {
            if (page.scripts.get(i).contains(part) && page.callbacks.get(i) != null) {
                ValueCallback<String> callback = page.callbacks.set(i, null);
                callback.onReceiveValue(value);
                ViewerTestSupport.idle();
                return;
            }
        }
        throw new AssertionError("no script with " + part + " waits for an answer");
    }

    @Implementation
    protected void setFindListener(WebView.FindListener listener) {
        findListener = listener;
    }

    @Implementation
    protected void findAllAsync(String query) {
        found = query;
    }

    @Implementation
    protected void findNext(boolean forward) {
        stepForward = forward;
    }

    @Implementation
    protected void postVisualStateCallback(long requestId, WebView.VisualStateCallback callback) {
        drawnId = requestId;
        drawn = callback;
    }

    @Implementation
    protected PrintDocumentAdapter createPrintDocumentAdapter(String documentName) {
        return new PrintDocumentAdapter() {
            @Override
            public void onLayout(PrintAttributes oldAttributes, PrintAttributes newAttributes, CancellationSignal signal,
                                 LayoutResultCallback callback, Bundle extras) {
            }

            @Override
            public void onWrite(PageRange[] pages, ParcelFileDescriptor destination, CancellationSignal signal,
                                WriteResultCallback callback) {
            }
        };
    }

    /** Taps the viewer's Print: the name of the one job handed to the print system. */
    static String print(View printButton) throws InterruptedException {
        // The print throttle's clock restarts with each test here; a print of an earlier test must not count.
        PrintUtils.lastPrintStartMillis.set(Long.MIN_VALUE);
        // So does a web print session left open by an earlier test (the print system never finished it).
        PrintUtils.activeWebViewSession.set(null);
        printButton.performClick();
        ViewerTestSupport.idle();
        // The job stays open here (no spooler finishes it): its session must not refuse a later test's print.
        PrintUtils.activeWebViewSession.set(null);
        return ShadowPrintManager.jobs().size() == 1 ? ShadowPrintManager.jobs().get(0).name : "jobs: " + ShadowPrintManager.jobs().size();
    }
}

/*
 * Prints the content of a live WebView. It looks for a usable print Activity from the stored
 * context or, failing that, from the WebView's own context. It then opens a print session with
 * PrintUtils.tryStartWebViewPrint and hands a PrintExportTask to HwpExportPreparation.prepare. A
 * shared AtomicBoolean, the WebView and the session are wrapped in a teardown runnable. That
 * runnable is wrapped again in the callback that is used both by the preparation and on failure.
 */
package net.telrario.officereader.executors;

import android.app.Activity;
import android.content.Context;
import android.webkit.WebView;

import java.io.File;
import java.util.concurrent.atomic.AtomicBoolean;

import net.telrario.officereader.utils.HwpExportPreparation;
import net.telrario.officereader.utils.PrintUtils;

import unnamed.PrintExportTask;
import unnamed.RunnableCallback;
import unnamed.TaskRunnable;
import unnamed.WebViewHelper;

public class PrintWebViewExecutor implements Executable {

    public Context appContext;
    public WebView webView;
    public String fileName;

    public static PrintWebViewExecutor newInstance(Context appContext, WebView webView, String filePath) {
        PrintWebViewExecutor task = new PrintWebViewExecutor();
        task.appContext = appContext;
        task.webView = webView;
        // Only the last path segment is kept; it becomes the export task's file name.
        task.fileName = new File(filePath).getName();
        return task;
    }

    @Override
    public void execute() {
        if (appContext == null || !WebViewHelper.isAlive(webView)) {
            return;
        }

        Activity printActivity = PrintUtils.getUsablePrintActivity(appContext);
        if (printActivity == null) {
            printActivity = PrintUtils.getUsablePrintActivity(webView.getContext());
        }
        if (printActivity == null) return;

        PrintUtils.WebViewPrintSession session = PrintUtils.tryStartWebViewPrint(printActivity);
        if (session == null) {
            return;
        }

        WebView printWebView = webView;

        AtomicBoolean sessionEnded = new AtomicBoolean(false);
        RunnableCallback teardown = new RunnableCallback(
            sessionEnded,
            printWebView,
            session,
            (byte) 0
        );
        TaskRunnable callback = new TaskRunnable(
            teardown,
            printActivity,
            printWebView,
            (byte) 2
        );

        try {
            HwpExportPreparation.prepare(
                    printWebView,
                    new PrintExportTask(printActivity, printWebView, teardown, fileName, session, callback, (byte) 4),
                    callback
            );

        } catch (Exception | OutOfMemoryError e) {
            // Any exception or OutOfMemoryError from the preparation runs the callback directly,
            // so the callback built around teardown still runs when preparation fails.
            callback.run();
        }
    }
}

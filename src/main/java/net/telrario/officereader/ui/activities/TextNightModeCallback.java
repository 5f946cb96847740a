/*
 * Receives the result of a script run in the text viewer's WebView and finishes that load step. A
 * result for a file that is no longer loaded is ignored, and any value other than "true" ends the
 * viewer with a load error. On "true" it applies the remembered dark mode and updates the WebView
 * spacing, passing a follow-up task for the same load.
 */
package net.telrario.officereader.ui.activities;

import android.webkit.ValueCallback;
import android.webkit.WebView;

import net.telrario.officereader.R;

import unnamed.ToastUtils;
import unnamed.TextWebViewTask;
import unnamed.WebViewHelper;

public final class TextNightModeCallback implements ValueCallback {
    public final ViewTextActivity activity;
    public final long fileSize;
    public final String loadedPath;
    public final WebView webView;

    public TextNightModeCallback(ViewTextActivity activity, long fileSize, String loadedPath, WebView webView) {
        this.activity = activity;
        this.fileSize = fileSize;
        this.loadedPath = loadedPath;
        this.webView = webView;
    }

    @Override
    public void onReceiveValue(Object rawValue) {
        // evaluateJavascript returns the script result as a JSON string, so a boolean true arrives
        // as "true".
        String value = (String) rawValue;
        // fileSize and loadedPath identify the load, and isLoadedFor drops callbacks that belong
        // to a different one.
        if (!activity.isLoadedFor(fileSize, loadedPath)) {
            return;
        }
        if (!"true".equals(value)) {
            // documentShown is reset and the loading view hidden before the toast and finish.
            activity.documentShown = false;
            activity.showLoadingView(false);
            ToastUtils.show(activity, R.string.err_msg_load_file);
            activity.finish();
            return;
        }

        boolean isDarkMode = activity.rememberService.isDarkMode(activity.filePath);
        // The existence check turns the call into a no-op when the page does not define
        // textSetNightMode.
        WebViewHelper.evaluateJavascript(activity.binding.webView, "if (window.textSetNightMode) window.textSetNightMode("
                + isDarkMode + ");", null);
        activity.readingChrome.updateWebViewSpacing(webView,
                new TextWebViewTask(activity, fileSize, loadedPath, webView, (byte) 2));
    }
}

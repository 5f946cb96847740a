/*
 * Handles the string result of a WebView script for an email message page, but only while the
 * tracker still reports this WebView and URL as the current load and display options are not yet
 * ready. A "true" result hides the loading view, applies the per-file dark-mode theme and passes
 * spacing an action-1 MsgPageLoadTask. Any other result posts an action-0 task to the UI handler
 * 100 ms later.
 */
package net.telrario.officereader.ui.activities;

import android.webkit.ValueCallback;
import android.webkit.WebView;

import unnamed.MsgPageLoadTask;
import unnamed.MsgPageLoadTracker;

public final class EmailMsgWebViewCallback implements ValueCallback<String> {

    public final MsgPageLoadTracker host;
    public final WebView webView;
    public final String url;

    public EmailMsgWebViewCallback(MsgPageLoadTracker host, WebView webView, String url) {
        this.host = host;
        this.webView = webView;
        this.url = url;
    }

    @Override
    public void onReceiveValue(String value) {
        ViewEmailMsgActivity activity = host.activity;
        if (host.isCurrentLoad(webView, url)
                && !activity.displayOptionsReady) {
            // Only the exact text true counts, so null or "false" takes the delayed branch.
            if ("true".equals(value)) {
                activity.showLoadingView(false);
                activity.applyReadingTheme(activity.rememberService.isDarkMode(activity.filePath));
                activity.readingChrome.updateWebViewSpacing(
                        webView,
                        new MsgPageLoadTask(host, webView, url, (byte) 1));
            } else {
                activity.uiHandler.postDelayed(
                        new MsgPageLoadTask(host, webView, url, (byte) 0),
                        100L);
            }
        }
    }
}

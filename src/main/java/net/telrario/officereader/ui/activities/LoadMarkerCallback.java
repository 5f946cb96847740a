package net.telrario.officereader.ui.activities;

import android.os.Handler;
import android.os.Looper;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import unnamed.EmailWebViewClient;

/**
 * Gets the answer of the MSG viewer's load-marker script: when the page carrying this load's token
 * is ready ("true"), the page-ready step runs on the main thread.
 */
public final class LoadMarkerCallback implements ValueCallback<String> {
    public final EmailWebViewClient client;
    public final WebView view;
    public final String token;

    public LoadMarkerCallback(EmailWebViewClient client, WebView view, String token) {
        this.client = client;
        this.view = view;
        this.token = token;
    }

    @Override
    public void onReceiveValue(String value) {
        if ("true".equals(value)) {
            new Handler(Looper.getMainLooper()).post(new ActivityCallbackRunnable(client, view, token, (byte) 0));
        }
    }
}

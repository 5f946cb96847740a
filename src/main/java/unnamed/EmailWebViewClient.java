/*
 * A WebViewClient for the message view that blocks all navigation and serves inline resources from
 * the activity's map. It answers requests under a reserved prefix with empty text instead of going
 * to the network. Each time a page commits or finishes, it runs a script checking for a marker
 * meta tag matching the activity's current load token, and LoadMarkerCallback gets the result.
 * Scripts run only while the activity is alive, the view is its bound web view, the token is
 * current, a message is loaded and no load error is recorded.
 */
package unnamed;

import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.ByteArrayInputStream;

import net.telrario.officereader.ui.activities.LoadMarkerCallback;
import net.telrario.officereader.ui.activities.ViewEmailMsgActivity;
import net.telrario.officereader.utils.MsgInlineImageResolver;

public final class EmailWebViewClient extends WebViewClient {
    public final ViewEmailMsgActivity activity;


    public EmailWebViewClient(ViewEmailMsgActivity activity) {
        this.activity = activity;
    }


    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        // Returning true cancels every navigation, link clicks included, so the view never leaves
        // the loaded content.
        return true;
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
        String url = request.getUrl().toString();
        // Only GET requests are served locally; other methods get default handling.
        if (!"GET".equalsIgnoreCase(request.getMethod())) {
            return super.shouldInterceptRequest(view, request);
        }
        MsgInlineImageResolver.InlineResource res = (MsgInlineImageResolver.InlineResource) activity.messageParts.get(url);
        if (res != null) {
            return new WebResourceResponse(res.mimeType, null, new ByteArrayInputStream(res.data));
        }
        // Reserved-prefix URLs with no inline resource get an empty text/plain body rather than a
        // network fetch.
        if (url.startsWith("https://eml.invalid/")) {
            return new WebResourceResponse("text/plain", "utf-8", new ByteArrayInputStream(new byte[0]));
        }
        return super.shouldInterceptRequest(view, request);
    }

    public void injectLoadScript(WebView view, final String token) {
        // Once loadConfirmed is set, later page events skip the script.
        if (!canInjectScript(view, token) || activity.displayOptionsReady) {
            return;
        }
        // The script is true only when the marker's content equals token and readyState is past
        // loading; ErrorFactory.concat splices token into the script text.
        WebViewScripts.evaluate(view, ErrorFactory.concat("(function(){var marker=document.querySelector(\'meta[name=\"office-reader-msg-load\"]\');return !!marker&&marker.content===\'", token, "\'&&document.readyState!=='loading';})()"), new LoadMarkerCallback(this, view, token));
    }

    @Override
    public void onPageCommitVisible(WebView view, String url) {
        super.onPageCommitVisible(view, url);
        injectLoadScript(view, activity.currentFileKey);
    }

    public boolean canInjectScript(WebView view, String str) {
        ViewEmailMsgActivity activity = this.activity;
        // Comparing str with activity.currentFileKey ignores callbacks that belong to an earlier load.
        return !activity.isFinishing() && !activity.isDestroyed() && view == activity.binding.webView && str != null && str.equals(activity.currentFileKey) && activity.loadedContent != null && WebViewScripts.isUsable(view);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        injectLoadScript(view, activity.currentFileKey);
    }
}

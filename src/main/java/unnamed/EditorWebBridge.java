/*
 * Hosts the code editor page in a WebView and links it to a Java listener. The constructor
 * restricts the WebView and installs a client that serves the script only at origin/editor.js. It
 * registers a message listener for that origin, reads the script on a shared loader thread, and
 * posts loadPage to the main thread. Messages pass through receive to the listener, and evaluate
 * sends commands back. destroy sets a flag that loadPage, receive and evaluate all check, and it
 * removes this bridge's queued main-thread work.
 */
package unnamed;

import android.content.Context;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.webkit.WebMessageCompat;
import androidx.webkit.WebViewCompat;
import androidx.webkit.WebViewFeature;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import net.telrario.officereader.ui.edit.CodeEditorShell;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The code editor page in a WebView: serves the page and its script from a random private origin,
 * takes string messages only from that origin's main frame (at most maxMessageChars long, parsed
 * as JSON objects) and hands them to the listener, and runs commands on the page's CodeEditor
 * object. Without web message support the listener hears onUnavailable instead.
 */
public final class EditorWebBridge {
    /** Receives the editor page's messages. */
    public interface Listener {
        /**
         * Any JSONException or runtime exception thrown here is turned into onFailure by receive.
         */
        void onMessage(JSONObject message) throws JSONException;

        void onUnavailable();

        /**
         * Heard when the script cannot be read or a message cannot be parsed or handled.
         */
        void onFailure();
    }

    /**
     * One loader thread is shared by every bridge, so script reads run one at a time.
     */
    private static final ExecutorService LOADER = Executors.newSingleThreadExecutor();
    public final WebView webView;
    public final int titleRes;
    public final int loadErrorRes;
    public final long maxMessageChars;
    public final Listener listener;
    /**
     * A fresh random host for each bridge under the reserved .invalid domain, so it never resolves
     * to a real site and each page has its own origin.
     */
    public final String origin = "https://code-" + UUID.randomUUID() + ".officereader.invalid";
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Written on the loader thread and read where requests are intercepted; volatile makes the
     * finished script visible there. While it is null, editor.js is answered with an empty body.
     */
    public volatile String script;
    public boolean plainText;
    public boolean destroyed;

    public EditorWebBridge(WebView webView, int titleRes, int loadErrorRes, long maxMessageChars, Listener listener) {
        this.webView = webView;
        this.titleRes = titleRes;
        this.loadErrorRes = loadErrorRes;
        this.maxMessageChars = maxMessageChars;
        this.listener = listener;
        webView.getSettings().setJavaScriptEnabled(true);
        // The page can reach only what this client serves: no file or content URIs and no network.
        webView.getSettings().setAllowFileAccess(false);
        webView.getSettings().setAllowContentAccess(false);
        webView.getSettings().setBlockNetworkLoads(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
                // Only the exact URL origin/editor.js gets the script. Every other request, and
                // editor.js before the script is read, gets an empty text/plain body instead of a
                // network fetch.
                String body = (origin + "/editor.js").equals(request.getUrl().toString()) ? script : null;
                return new WebResourceResponse(body == null ? "text/plain" : "text/javascript", "UTF-8",
                        new ByteArrayInputStream(body == null ? new byte[0] : body.getBytes(StandardCharsets.UTF_8)));
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                // Returning true cancels every navigation, so the page never leaves its origin.
                return true;
            }
        });
        if (!WebViewFeature.isFeatureSupported(WebViewFeature.WEB_MESSAGE_LISTENER)) {
            mainHandler.post(listener::onUnavailable);
            return;
        }
        WebViewCompat.addWebMessageListener(webView, "CodeEditorMessages", Collections.singleton(origin),
                (view, message, sourceOrigin, isMainFrame, replyProxy) -> receive(message, sourceOrigin, isMainFrame));
        Context context = webView.getContext().getApplicationContext();
        LOADER.execute(() -> {
            try {
                script = CodeEditorShell.script(context);
                // The page loads only after the script is stored, so its request for editor.js
                // finds the script.
                mainHandler.post(this::loadPage);
            } catch (IOException e) {
                mainHandler.post(listener::onFailure);
            }
        });
    }

    private void receive(WebMessageCompat message, Uri sourceOrigin, boolean isMainFrame) {
        // Non-string messages count as having no data and are dropped.
        String data = message.getType() == WebMessageCompat.TYPE_STRING ? message.getData() : null;
        // A message longer than maxMessageChars is dropped silently, not reported as a failure.
        if (destroyed || !isMainFrame || !origin.equals(String.valueOf(sourceOrigin))
                || data == null || data.length() > maxMessageChars) {
            return;
        }
        try {
            listener.onMessage(new JSONObject(data));
        } catch (JSONException | RuntimeException e) {
            listener.onFailure();
        }
    }

    private void loadPage() {
        if (destroyed) {
            return;
        }
        webView.loadDataWithBaseURL(origin + "/index.html",
                CodeEditorShell.create(origin, isDark(), webView.getContext().getString(titleRes)),
                "text/html", "UTF-8", null);
    }

    private boolean isDark() {
        return (webView.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK)
                == Configuration.UI_MODE_NIGHT_YES;
    }

    public void setPlainText(boolean plainText) {
        this.plainText = plainText;
    }

    /** Runs one command on the page's editor object, if the page defines it. */
    public void evaluate(String command) {
        if (!destroyed) {
            // The guard makes the command do nothing until the page defines CodeEditor. The
            // command is inserted as raw script, so values inside it must already be valid
            // JavaScript, for example built with toJsLiteral.
            webView.evaluateJavascript("if(window.CodeEditor)window.CodeEditor." + command + ";", null);
        }
    }

    /** The editor's colours for the current day or night mode. */
    public JSONObject themeOptions() throws JSONException {
        boolean dark = isDark();
        return new JSONObject()
                .put("dark", dark)
                .put("background", dark ? "#16141A" : "#FFFFFF")
                .put("foreground", dark ? "#EEE8EE" : "#3D3A3E")
                .put("accent", dark ? "#FFB594" : "#AD4218");
    }

    /** Stops the page; keepView leaves the WebView itself alive. */
    public void destroy(boolean keepView) {
        if (destroyed) {
            return;
        }
        destroyed = true;
        // Removes a pending loadPage or onFailure post, along with any other work queued on this
        // bridge's handler.
        mainHandler.removeCallbacksAndMessages(null);
        if (WebViewFeature.isFeatureSupported(WebViewFeature.WEB_MESSAGE_LISTENER)) {
            WebViewCompat.removeWebMessageListener(webView, "CodeEditorMessages");
        }
        webView.stopLoading();
        if (!keepView) {
            webView.destroy();
        }
    }

    /** A JSON object as a JavaScript literal (line and paragraph separators escaped). */
    public static String toJsLiteral(JSONObject value) {
        // JSON allows U+2028 and U+2029 unescaped, but older JavaScript treats them as line ends
        // inside string literals, so they are escaped.
        return value.toString().replace("\u2028", "\\u2028").replace("\u2029", "\\u2029");
    }
}

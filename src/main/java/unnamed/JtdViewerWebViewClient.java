/*
 * Drives the WebView that shows a JTD document for ViewJtdActivity, reading and writing that
 * activity's fields. It serves requests only from a whitelist of bundled viewer assets under
 * /viewer/ and from the session's input stream at /document/<token>/input. Any other request, and
 * any non-GET request, gets an empty 403. When the viewer page finishes loading, it builds a JSON
 * configuration and starts the script once. Renderer crashes are reported as load failures, and
 * every navigation is cancelled.
 */
package unnamed;

import android.graphics.Color;
import android.net.Uri;
import android.webkit.RenderProcessGoneDetail;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import net.telrario.officereader.R;
import net.telrario.officereader.ui.activities.StableReadingChrome;
import net.telrario.officereader.ui.activities.ViewJtdActivity;
import net.telrario.officereader.utils.JtdDocumentSession;

import org.json.JSONException;
import org.json.JSONObject;

public final class JtdViewerWebViewClient extends WebViewClient {
    /**
     * The activity whose flags, session, colours and counters this client reads and updates; that
     * state is shared with the activity.
     */
    public final ViewJtdActivity activity;

    public JtdViewerWebViewClient(final ViewJtdActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPageFinished(final WebView view, final String url) {
        // Starts the viewer only for the exact viewer index URL and only once. The activity must
        // still be alive, must not have reported a failure, and must have a session; later
        // finishes, such as after a reload, do nothing.
        if (!this.activity.destroyed && !this.activity.failureReported && !this.activity.layoutReady && "https://jtd.reader.invalid/viewer/index.html".equals(url) && this.activity.documentSession != null) {
            // Set before the configuration is built, so a JSON error still leaves it true and the
            // start is not attempted again.
            this.activity.layoutReady = true;
            try {
                final JSONObject configuration = new JSONObject();
                configuration.put("session", this.activity.documentSession.getToken());
                configuration.put("inputUrl", "https://jtd.reader.invalid/document/" + this.activity.documentSession.getToken() + "/input");
                configuration.put("night", this.activity.isReadingNightMode());
                final int background = this.activity.themedColor(R.color.colorBackground, true);
                final int nightPage = this.activity.themedColor(R.color.colorViewerNightPage, true);
                configuration.put("lightCanvas", ViewJtdActivity.toCssColor(this.activity.themedColor(R.color.colorDocumentBackground, false)));
                configuration.put("nightCanvas", ViewJtdActivity.toCssColor(background));
                configuration.put("nightPaper", ViewJtdActivity.toCssColor(nightPage));
                // The filter input is the per-channel complement of the night page colour, e.g.
                // rgb(30,30,30) becomes rgb(225,225,225).
                configuration.put("nightFilterInput", ViewJtdActivity.toCssColor(Color.rgb(255 - Color.red(nightPage), 255 - Color.green(nightPage), 255 - Color.blue(nightPage))));
                configuration.put("page", this.activity.currentPage);
                configuration.put("pageOffset", this.activity.scrollOffset);
                configuration.put("pageLabel", this.activity.getString(R.string.lbl_pages));
                // The configuration is inlined as a JSON object literal, and the guard means
                // nothing runs if window.JtdReader is undefined.
                this.activity.evaluateScript("window.JtdReader&&window.JtdReader.start(" + configuration + ")");
            }
            catch (final JSONException exception) {
                // A failed put is turned into a load failure with a fixed message instead of
                // leaving the viewer unstarted.
                this.activity.reportLoadFailure(new IOException("jtd_configuration"));
            }
        }
    }

    @Override
    public boolean onRenderProcessGone(final WebView view, final RenderProcessGoneDetail detail) {
        this.activity.reportLoadFailure(new IOException("jtd_renderer_exit"));
        // Returning true tells WebView the renderer exit was handled, so the app process is not
        // killed along with it.
        return true;
    }

    @Override
    public void onScaleChanged(final WebView view, final float oldScale, final float newScale) {
        if (this.activity.documentReady && this.activity.readingChrome != null) {
            // Spacing is recomputed only once the document is shown; scale changes during loading
            // are ignored.
            this.activity.readingChrome.updateWebViewSpacing(view, null);
        }
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(final WebView view, final WebResourceRequest request) {
        String encoding = null;
        // Only GET passes; other methods get the same empty 403 body as unknown URLs.
        if (!"GET".equals(request.getMethod())) {
            return new WebResourceResponse("text/plain", "UTF-8", 403, "Blocked", Collections.EMPTY_MAP, new ByteArrayInputStream(new byte[0]));
        }
        final Uri uri = request.getUrl();
        try {
            String asset = null;
            // A query string or fragment disqualifies the URL, so only bare paths on the viewer
            // host can match.
            if (ViewJtdActivity.isReaderUri(uri) && uri.getQuery() == null && uri.getFragment() == null) {
                final String path = uri.getEncodedPath();
                if (path != null && path.startsWith("/viewer/")) {
                    // Strips the 8-character "/viewer/" prefix, e.g. "/viewer/app.js" gives
                    // "app.js", which must then appear in ASSET_FILES.
                    asset = path.substring(8);
                    // Only bundled viewer files may be served
                    if (!ViewJtdActivity.ASSET_FILES.contains(asset)) {
                        asset = null;
                    }
                }
            }
            if (asset != null) {
                this.activity.assetCount.incrementAndGet();
                // Names that do not end in .wasm, .js or .css fall back to text/html.
                String mime = "text/html";
                if (asset.endsWith(".wasm")) {
                    mime = "application/wasm";
                }
                else if (asset.endsWith(".js")) {
                    mime = "application/javascript";
                }
                else if (asset.endsWith(".css")) {
                    mime = "text/css";
                }
                final Map<String, String> headers = Collections.singletonMap("Cache-Control", "no-store");
                // Wasm is binary, so it gets no charset; the text types are declared as UTF-8.
                if (!asset.endsWith(".wasm")) {
                    encoding = "UTF-8";
                }
                // If the asset cannot be opened, the IOException falls through to the generic 403
                // below.
                return new WebResourceResponse(mime, encoding, 200, "OK", headers, this.activity.getAssets().open("jtd_viewer/" + asset));
            }
            final JtdDocumentSession session = this.activity.documentSession;
            // The path must contain the current session token exactly, so a URL built with any
            // other token is refused.
            if (session != null && ViewJtdActivity.isReaderUri(uri) && uri.getQuery() == null && uri.getFragment() == null && ("/document/" + session.getToken() + "/input").equals(uri.getEncodedPath())) {
                final Map<String, String> headers2 = new HashMap<String, String>();
                this.activity.inputCount.incrementAndGet();
                headers2.put("Cache-Control", "no-store");
                // Content-Length comes from session.length(), and nosniff stops the engine from
                // guessing a type for the raw bytes.
                headers2.put("Content-Length", String.valueOf(session.length()));
                headers2.put("X-Content-Type-Options", "nosniff");
                return new WebResourceResponse("application/octet-stream", null, 200, "OK", headers2, session.openInput());
            }
        }
        catch (final IOException | SecurityException ex) {}
        return new WebResourceResponse("text/plain", "UTF-8", 403, "Blocked", Collections.EMPTY_MAP, new ByteArrayInputStream(new byte[0]));
    }

    @Override
    public boolean shouldOverrideUrlLoading(final WebView view, final String url) {
        // Returning true cancels every navigation, which keeps the WebView on the viewer page.
        return true;
    }

    @Override
    public boolean shouldOverrideUrlLoading(final WebView view, final WebResourceRequest request) {
        // Does the same for the request-based overload.
        return true;
    }
}

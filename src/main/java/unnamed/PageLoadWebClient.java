/*
 * Routes WebView callbacks for many document viewers through one client, with the byte mode
 * choosing which host type each callback casts to and drives. Request interception serves document
 * bytes, bundled assets or in-memory images from host state and answers disallowed requests with
 * empty or 403 responses. Navigation callbacks cancel most link loads, while page lifecycle
 * callbacks check host load generations or current URLs before running page scripts, so results
 * from an earlier load are dropped. The email mode runs a staged reveal through handlePageLoad,
 * revealPage and deferred runnables, using host flags so repeated callbacks do the work once.
 */
package unnamed;

import android.graphics.Bitmap;
import android.net.Uri;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.RenderProcessGoneDetail;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ralderen.emlparser.EmlParsingModel;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Collections;

import net.telrario.officereader.R;
import net.telrario.officereader.ui.activities.PageReadyCallback;
import net.telrario.officereader.ui.activities.ViewCloudOfficeActivity;
import net.telrario.officereader.ui.activities.ViewDjvuActivity;
import net.telrario.officereader.ui.activities.ViewEmailEmlActivity;
import net.telrario.officereader.ui.activities.ViewHwpActivity;
import net.telrario.officereader.ui.activities.ViewIpynbActivity;
import net.telrario.officereader.ui.activities.ViewMarkDownActivity;
import net.telrario.officereader.ui.activities.ViewMathmlActivity;
import net.telrario.officereader.ui.activities.ViewOdfActivity;
import net.telrario.officereader.ui.activities.ViewPgnActivity;
import net.telrario.officereader.ui.activities.ViewRtfActivity;
import net.telrario.officereader.ui.activities.ViewUdfActivity;
import net.telrario.officereader.ui.activities.ViewXdwActivity;
import net.telrario.officereader.ui.activities.edit.EditExcelActivity;
import net.telrario.officereader.ui.activities.edit.EditOfficeActivity;
import net.telrario.officereader.ui.activities.epub.WebFragment;
import net.telrario.officereader.ui.tablet.TabletHwpPreviewRenderer;
import net.telrario.officereader.ui.tablet.TabletMarkdownPreviewRenderer;
import net.telrario.officereader.utils.HtmlReadingStyle;
import net.telrario.officereader.utils.HwpDocumentSession;
import net.telrario.officereader.utils.HwpExportPreparation;
import net.telrario.officereader.utils.UdfPrintPreparation;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * WebViewClient shared by several viewers; {@code mode} selects which host type the callbacks serve.
 */
public final class PageLoadWebClient extends WebViewClient {

    /**
     * Selects the branch taken in every callback. Each branch casts host without checking, so mode
     * must match host's runtime type or that callback throws ClassCastException.
     */
    public final byte mode;
    /**
     * Viewer object the callbacks read and update; its expected type depends on mode.
     */
    public final Object host;

    public PageLoadWebClient(byte mode, Object host) {
        super();
        this.mode = mode;
        this.host = host;
    }

    /**
     * Staleness guard for the email reveal steps. It is true only when model is the same instance
     * as the host's parsingModel, the activity is neither finishing nor destroyed, webView is the
     * binding's WebView, url equals documentUrl and the WebView is still attached. A null model or
     * url gives false.
     */
    public final boolean isCurrentPage(WebView webView, String url, EmlParsingModel model) {
        ViewEmailEmlActivity host = (ViewEmailEmlActivity) this.host;
        return model != null && model == host.parsingModel && !host.isFinishing()
                && !host.isDestroyed() && webView == host.binding.webView && url != null
                && url.equals(host.documentUrl) && WebViewScripts.isAttached(webView);
    }

    /**
     * Reached from both onPageCommitVisible and onPageFinished in mode 5, so it can run twice per
     * load; the host flags make the second call a no-op.
     */
    public final void handlePageLoad(WebView webView, String url) {
        ViewEmailEmlActivity host = (ViewEmailEmlActivity) this.host;
        EmlParsingModel model = host.parsingModel;
        if (isCurrentPage(webView, url, model)) {
            // Reading options already applied, so the reveal sequence has nothing left to do.
            if (host.readingOptionsReady) {
            } else if (host.initialScalePending) {
                // Initial scale is still pending, so revealing goes ahead without scheduling the
                // text-zoom step.
                revealPage(webView, url);
            } else if (!host.textZoomPending) {
                // Set before posting so the second page callback for the same load does not post
                // another DeferredPageLoad.
                host.textZoomPending = true;
                // Posted rather than run inline so it runs after this callback returns; it carries
                // the model it started with so it can be checked against the current one later.
                webView.post(new DeferredPageLoad(this, webView, url, model, (byte) 0));
            }
        }
    }

    public final void revealPage(WebView webView, String url) {
        ViewEmailEmlActivity host = (ViewEmailEmlActivity) this.host;
        EmlParsingModel model = host.parsingModel;
        // Runs only while the initial scale is pending, no text-zoom step is outstanding and no
        // readiness check has started.
        if (model != null && isCurrentPage(webView, url, model) && !host.readingOptionsReady) {
            if (host.initialScalePending) {
                if (host.textZoomPending) {
                } else if (!host.navigationPending) {
                    // Set before the script runs so repeated reveal calls start only one readiness
                    // check.
                    host.navigationPending = true;
                    host.showLoadingView(false);
                    // Asks the page whether parsing has finished; PageReadyCallback gets the same
                    // WebView, url and model so the answer can be rechecked against the current
                    // page.
                    WebViewScripts.evaluate(webView, "document.readyState !== 'loading'", new PageReadyCallback(this, webView, url, model));
                }
            }
        }
    }

    /**
     * Called on a background thread, not the UI thread. A null return lets WebView load the URL
     * itself; a non-null response replaces the network load.
     */
    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
        switch(this.mode) {
            // RTF viewer: the host's static handler decides using the document, its current
            // loadGeneration and the full URL.
            case 12: {
                ViewRtfActivity host = (ViewRtfActivity) this.host;
                return ViewRtfActivity.buildPreviewResponse(host.currentLoad, host.loadGeneration, request.getUrl().toString());
            }
            // UDF viewer: every subresource gets an empty text/plain body, so nothing outside the
            // loaded page is fetched.
            case 13:
                return new WebResourceResponse("text/plain", "UTF-8", new ByteArrayInputStream(new byte[0]));
            // HWP viewer: only GET over https to documents.example with no explicit port gets past
            // this check; everything else falls to the 403 at the end.
            case 6: {
                Uri url = request.getUrl();
                if (!"GET".equals(request.getMethod())
                        || !"https".equals(url.getScheme())
                        || !"documents.example".equals(url.getHost())
                        || url.getPort() != -1) {
                } else {
                    ViewHwpActivity host6 = (ViewHwpActivity) this.host;
                    HwpDocumentSession session = host6.documentSession;
                    // With token "abc" the expected path is "/document/abc/input"; the body
                    // streams from session.openInput with Content-Length from session.length().
                    if (session != null && ("/document/" + session.getToken() + "/input").equals(url.getPath())) {
                        try {
                            return new WebResourceResponse("application/octet-stream", null, 200, "OK",
                                    Collections.singletonMap("Content-Length", Long.toString(session.length())), session.openInput());
                        } catch (IOException ignored) {
                        }
                    }
                    // Reached also when opening the session input throws IOException; a null from
                    // the asset loader means the path is not one of its assets, so the request is
                    // blocked.
                    WebResourceResponse response = host6.assetLoader.shouldInterceptRequest(url);
                    if (response != null) {
                        return response;
                    }
                }
                return new WebResourceResponse("text/plain", "UTF-8", 403, "Blocked", Collections.<String, String>emptyMap(), new ByteArrayInputStream(new byte[0]));
            }
            // Editor: every request is handed to the host, which builds the response.
            case 0: {
                EditOfficeActivity host0 = (EditOfficeActivity) this.host;
                Uri uri = request.getUrl();
                String safeSaveExtra = EditOfficeActivity.EXTRA_ORIGINAL_SAVED;
                return host0.interceptRequest(uri);
            }
            // DjVu viewer: only the two selection-handle images are served, from byte arrays held
            // in memory, and only for file URIs with an empty authority and no query or fragment.
            case 4: {
                TextSelectHandles selectHandles = ((ViewDjvuActivity) this.host).selectionHandles;
                WebResourceResponse response = null;
                if (selectHandles != null) {
                    Uri uri = request.getUrl();
                    if (uri != null
                            && "file".equals(uri.getScheme())
                            && (uri.getAuthority() == null || uri.getAuthority().isEmpty())
                            && uri.getQuery() == null
                            && uri.getFragment() == null) {
                        if ("/android_asset/djvu_viewer/selection-start.png".equals(uri.getEncodedPath())) {
                            // Marked no-store so WebView keeps no cached copy of the handle image.
                            response = new WebResourceResponse("image/png", null, 200, "OK",
                                    Collections.singletonMap("Cache-Control", "no-store"),
                                    new ByteArrayInputStream(selectHandles.leftHandle));
                        } else if ("/android_asset/djvu_viewer/selection-end.png".equals(uri.getEncodedPath())) {
                            response = new WebResourceResponse("image/png", null, 200, "OK",
                                    Collections.singletonMap("Cache-Control", "no-store"),
                                    new ByteArrayInputStream(selectHandles.rightHandle));
                        } else {
                            // Any other local file path gets default handling.
                            return super.shouldInterceptRequest(view, request);
                        }
                    }
                }
                // Reached when there are no selection handles or the URI is not a plain file URI.
                if (response == null) {
                    return super.shouldInterceptRequest(view, request);
                }
                return response;
            }
            // Tablet HWP preview: needs a renderer that has not been released, a GET to https
            // documents.example with no port and no user info.
            case 1: {
                TabletHwpPreviewRenderer host1 = (TabletHwpPreviewRenderer) this.host;
                String method = request.getMethod();
                Uri url1 = request.getUrl();
                if (!host1.closed
                        && "GET".equals(method)
                        && "https".equals(url1.getScheme())
                        && "documents.example".equals(url1.getHost())
                        && url1.getPort() == -1
                        && url1.getUserInfo() == null) {
                    // The document is served only at its exact documentPath with no query string.
                    if (host1.documentPath.equals(url1.getPath()) && url1.getQuery() == null) {
                        try {
                            return new WebResourceResponse("application/octet-stream", null, 200, "OK",
                                    Collections.singletonMap("Content-Length", Long.toString(host1.session.length())), host1.session.openInput());
                        } catch (IOException ignored) {
                        }
                    } else if (url1.getPath() != null
                            && url1.getPath().startsWith("/assets/hwp_viewer/")
                            && TabletHwpPreviewRenderer.ALLOWED_ASSETS.contains(url1.getPath().substring(19))) {
                        WebResourceResponse response = host1.assetResolver.resolve(url1);
                        if (response != null) {
                            return response;
                        }
                    }
                }
                // Failed document opens, unknown assets and requests failing the origin checks all
                // end here.
                return new WebResourceResponse("text/plain", "UTF-8", 403, "Blocked", Collections.<String, String>emptyMap(), new ByteArrayInputStream(new byte[0]));
            }
            case 2:
                return ((TabletMarkdownPreviewRenderer) this.host).resolveRequest(request.getUrl(), request.getMethod());
            // Email viewer: the checks below run in order, and the first match decides.
            case 5: {
                ViewEmailEmlActivity host5 = (ViewEmailEmlActivity) this.host;
                EmlParsingModel model = host5.parsingModel;
                String url = request.getUrl().toString();
                // The message HTML is served from memory for a GET of the exact documentUrl, but
                // only once documentBytes is set.
                if (request.getMethod().equals("GET") && url.equals(host5.documentUrl) && host5.documentBytes != null) {
                    return new WebResourceResponse("text/html", "utf-8", new ByteArrayInputStream(host5.documentBytes));
                }
                // Resources extracted from the message map a URL to a local file path and a MIME
                // type; an IOException on open falls through to the checks below.
                if (model != null && request.getMethod().equals("GET") && model.resourceFiles.containsKey(url)) {
                    try {
                        return new WebResourceResponse(model.resourceTypes.get(url), null,
                                new BufferedInputStream(Files.newInputStream(Paths.get(model.resourceFiles.get(url)))));
                    } catch (IOException ignored) {
                    }
                }
                String scheme = request.getUrl().getScheme();
                // Any other URL under the message's own origin is blocked instead of reaching the
                // network.
                if (url.startsWith("https://eml.invalid/")) {
                    return new WebResourceResponse("text/plain", "utf-8", 403, "Blocked", Collections.<String, String>emptyMap(),
                            new ByteArrayInputStream(new byte[0]));
                }
                // Top-level navigations, non-GET methods and schemes other than http or https are
                // blocked.
                if (request.isForMainFrame()
                        || !request.getMethod().equals("GET")
                        || !("https".equalsIgnoreCase(scheme) || "http".equalsIgnoreCase(scheme))) {
                    return new WebResourceResponse("text/plain", "utf-8", 403, "Blocked", Collections.<String, String>emptyMap(),
                            new ByteArrayInputStream(new byte[0]));
                }
                // Remaining http(s) GET subresources are left for WebView to load normally.
                return null;
            }
            case 10:
            case 14:
            default:
                return super.shouldInterceptRequest(view, request);
        }
    }

    /**
     * String-URL overload: handles only modes 12, 2 and 0, treating every request as GET.
     */
    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
        switch(this.mode) {
            case 12:
                return ViewRtfActivity.buildPreviewResponse(((ViewRtfActivity) this.host).currentLoad, ((ViewRtfActivity) this.host).loadGeneration, url);
            case 2:
                return ((TabletMarkdownPreviewRenderer) this.host).resolveRequest(Uri.parse(url), "GET");
            case 0:
                // A RuntimeException from parsing or from the host's handler becomes an empty
                // response instead of escaping the callback.
                try {
                    EditOfficeActivity host0 = (EditOfficeActivity) this.host;
                    Uri uri = Uri.parse(url);
                    String safeSaveExtra = EditOfficeActivity.EXTRA_ORIGINAL_SAVED;
                    return host0.interceptRequest(uri);
                } catch (final RuntimeException ignored) {
                    return EditOfficeActivity.emptyResponse();
                }
            default:
                return super.shouldInterceptRequest(view, url);
        }
    }

    /**
     * Returning true cancels the navigation, so for these modes the loaded document stays in place
     * when a link is followed.
     */
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        switch(this.mode) {
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
            case 10:
            case 11:
            case 13:
                return true;
            case 1:
            case 2:
                return true;
            // Cloud viewer: the navigation is cancelled whether or not reading the URL throws; an
            // exception is only logged.
            case 3:
                try {
                    request.getUrl().toString();
                } catch (final Exception e) {
                    ErrorLogger.log(e);
                    break;
                }
                break;
            // EPUB web fragment: only main-frame navigations are handed to openUrl, and subframe
            // navigations are cancelled too.
            case 15:
                if (request.isForMainFrame()) {
                    ((WebFragment) this.host).handleLinkClick(request.getUrl().toString());
                }
                return true;
            // Passes the request URI to the host's tracker and always cancels the WebView
            // navigation.
            case 16: {
                view.getClass();
                request.getClass();
                java.util.function.Consumer<Uri> tracker = (java.util.function.Consumer<Uri>) this.host;
                Uri uri = request.getUrl();
                uri.getClass();
                tracker.accept(uri);
                return true;
            }
            case 0:
            case 12:
                return true;
            default:
                return super.shouldOverrideUrlLoading(view, request);
        }
        return true;
    }

    /**
     * String-URL overload: mode 15 forwards every URL to openUrl because this overload has no
     * main-frame information.
     */
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        switch(this.mode) {
            case 13:
                return true;
            case 1:
            case 2:
                return true;
            case 15:
                WebFragment host15 = (WebFragment) this.host;
                host15.handleLinkClick(url);
                return true;
            case 0:
                return true;
            default:
                return super.shouldOverrideUrlLoading(view, url);
        }
    }

    /**
     * Returning true tells WebView the app has handled the lost renderer; the default returns
     * false, which ends the app process.
     */
    @Override
    public boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {
        switch(this.mode) {
            case 1:
                TabletHwpPreviewRenderer host1 = (TabletHwpPreviewRenderer) this.host;
                host1.fail(false);
                return true;
            case 2:
                TabletMarkdownPreviewRenderer host2 = (TabletMarkdownPreviewRenderer) this.host;
                host2.fail();
                return true;
            case 0:
                EditOfficeActivity host0 = (EditOfficeActivity) this.host;
                // webViewReleased makes the teardown run once even if the callback repeats.
                if (host0.webViewReleased) {
                } else {
                    // Order matters: mark state, drop cached resources, detach and destroy the
                    // dead WebView, since one whose renderer is gone cannot be used again.
                    host0.lowMemory = true;
                    host0.webViewReleased = true;
                    host0.previewCache.evictAll();
                    ViewParent parent = view.getParent();
                    if (parent instanceof ViewGroup) {
                        ((ViewGroup) parent).removeView(view);
                    }
                    view.destroy();
                    if (!((EditOfficeActivity) this.host).destroyed) {
                        EditOfficeActivity host0b = (EditOfficeActivity) this.host;
                        // True only when the renderer was not reported as crashed, the host is an
                        // EditExcelActivity and its file path is detected as a spreadsheet.
                        host0b.finishing = !detail.didCrash() && (host0b instanceof EditExcelActivity) && FileTypeDetector.isSpreadsheet(host0b.filePath);
                        // That case takes the spreadsheet memory-loss path; otherwise the view
                        // model persists state after the renderer loss.
                        if (((EditOfficeActivity) this.host).finishing && !((EditOfficeActivity) this.host).isFinishing()) {
                            ((EditOfficeActivity) this.host).viewModel.onExcelRendererMemoryLoss();
                        } else {
                            ((EditOfficeActivity) this.host).viewModel.persist();
                        }
                        // A new editor is built only if the activity is staying open, after the
                        // old session is released.
                        if (!((EditOfficeActivity) this.host).isFinishing()) {
                            ((EditOfficeActivity) this.host).releaseSession();
                            ((EditOfficeActivity) this.host).recreate();
                        }
                    }
                }
                return true;
            default:
                return super.onRenderProcessGone(view, detail);
        }
    }

    /**
     * Only main-frame failures fail a load; errors on subresources are ignored in modes 1, 2 and
     * 14.
     */
    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        switch(this.mode) {
            case 1:
                if (request.isForMainFrame()) {
                    TabletHwpPreviewRenderer host1 = (TabletHwpPreviewRenderer) this.host;
                    host1.fail(false);
                }
                return;
            case 2:
                if (request.isForMainFrame()) {
                    TabletMarkdownPreviewRenderer host2 = (TabletMarkdownPreviewRenderer) this.host;
                    host2.fail();
                }
                return;
            case 10:
                super.onReceivedError(view, request, error);
                if (request.isForMainFrame()) {
                    ViewOdfActivity host10 = (ViewOdfActivity) this.host;
                    // Passes the host's current loadGeneration along with the failed URL.
                    host10.onLoadError(host10.loadGeneration, request.getUrl().toString());
                }
                return;
            case 14:
                if (request.isForMainFrame()) {
                    ViewXdwActivity host14 = (ViewXdwActivity) this.host;
                    host14.showLoadFailure("INVALID_FILE");
                }
                return;
            default:
                super.onReceivedError(view, request, error);
        }
    }

    /**
     * In mode 5 this and onPageFinished both call handlePageLoad, so whichever comes first starts
     * the reveal.
     */
    @Override
    public void onPageCommitVisible(WebView view, String url) {
        switch(this.mode) {
            case 5:
                super.onPageCommitVisible(view, url);
                handlePageLoad(view, url);
                return;
            default:
                super.onPageCommitVisible(view, url);
        }
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        String id;
        switch(this.mode) {
            // Cloud viewer: every new page start marks the host inactive and clears its scroll
            // tracking.
            case 3:
                ViewCloudOfficeActivity host3 = (ViewCloudOfficeActivity) this.host;
                host3.active = false;
                host3.resetScrollState();
                return;
            case 7:
                ViewIpynbActivity host7 = (ViewIpynbActivity) this.host;
                if (host7.isFinishing() || host7.isDestroyed()) {
                    return;
                }
                // Returns null for URLs that are not a notebook document; the WebView must also be
                // showing that document with the "#office-reader-current-document" fragment before
                // it is recorded.
                id = ViewIpynbActivity.normalizeViewerUrl(url);
                if (id == null || !WebViewScripts.isShowingUrl(view, id + "#office-reader-current-document")) {
                    return;
                }
                host7.documentUrl = id;
                return;
            case 9:
                ViewMathmlActivity host9 = (ViewMathmlActivity) this.host;
                // Same recording as mode 7, but only while the MathML page is active and the
                // activity is alive.
                if (host9.documentLoaded && !host9.isFinishing() && !host9.isDestroyed()) {
                    id = ViewMathmlActivity.normalizeViewerUrl(url);
                    if (id != null && WebViewScripts.isShowingUrl(view, id + "#office-reader-current-document")) {
                        host9.loadedUrl = id;
                    }
                }
                return;
            default:
                super.onPageStarted(view, url, favicon);
        }
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        switch(this.mode) {
            case 2:
                TabletMarkdownPreviewRenderer host2 = (TabletMarkdownPreviewRenderer) this.host;
                // Runs once per renderer: only for the exact preview index URL and only until a
                // render has been requested.
                if (!host2.closed && !host2.loaded && "https://tablet-md-preview.officereader.invalid/assets/tablet_md_preview/index.html".equals(url)) {
                    TabletMarkdownPreviewRenderer host2b = (TabletMarkdownPreviewRenderer) this.host;
                    if (!host2b.closed && !host2b.loaded && host2b.webView != null) {
                        // Set before the message is built so another finished-page callback cannot
                        // render twice.
                        host2b.loaded = true;
                        try {
                            JSONObject theme = new JSONObject();
                            TabletMarkdownPreviewRenderer host2c = (TabletMarkdownPreviewRenderer) this.host;
                            theme.put("background", host2c.formatColor(R.color.colorBackground));
                            theme.put("text", ((TabletMarkdownPreviewRenderer) this.host).formatColor(R.color.textColorPrimary));
                            theme.put("secondary", ((TabletMarkdownPreviewRenderer) this.host).formatColor(R.color.textColorSecondary));
                            theme.put("line", ((TabletMarkdownPreviewRenderer) this.host).formatColor(R.color.colorDivider));
                            theme.put("surface", ((TabletMarkdownPreviewRenderer) this.host).formatColor(R.color.colorDocumentBackground));
                            theme.put("accent", ((TabletMarkdownPreviewRenderer) this.host).formatColor(R.color.convert_action_foreground_enabled));
                            // JSON allows raw U+2028 and U+2029 in strings, but they are line
                            // terminators in older JavaScript source, so they are escaped before
                            // the JSON is put inside script text.
                            String msg = new JSONObject()
                                    .put("source", ((TabletMarkdownPreviewRenderer) this.host).markdownText)
                                    .put("theme", theme)
                                    .put("readingLine", ((TabletMarkdownPreviewRenderer) this.host).restoreLine)
                                    .put("readingFraction", ((TabletMarkdownPreviewRenderer) this.host).restoreFraction)
                                    .put("restoreSerial", ((TabletMarkdownPreviewRenderer) this.host).restoreGeneration)
                                    .toString()
                                    .replace("\u2028", "\\u2028")
                                    .replace("\u2029", "\\u2029");
                            ((TabletMarkdownPreviewRenderer) this.host).webView.evaluateJavascript("window.TabletMarkdownPreview && window.TabletMarkdownPreview.render(" + msg + ");", null);
                            ((TabletMarkdownPreviewRenderer) this.host).markdownText = null;
                        } catch (JSONException e) {
                            ((TabletMarkdownPreviewRenderer) this.host).fail();
                        }
                    }
                }
                return;
            case 11:
                super.onPageFinished(view, url);
                ViewPgnActivity host11 = (ViewPgnActivity) this.host;
                // The generation is read before the check so the callback is tied to this load;
                // the byte tag 3 marks the result as PGN state.
                int generation11 = host11.loadGeneration;
                if (!host11.isCurrentLoad(generation11, url)) {
                    return;
                }
                WebViewScripts.evaluate(view, "window.__officeReaderPgnState", new ScriptResultCallback(this, generation11, url, (byte) 3));
                return;
            case 13:
                ViewUdfActivity host13 = (ViewUdfActivity) this.host;
                if (host13.activityDestroyed || !"https://udf.reader.invalid/document".equals(url) || host13.isFinishing()) {
                    return;
                }
                // Order: install the print script, enable export preparation, apply night mode,
                // set text zoom from the font size, then apply line spacing with a callback tied
                // to this load's generation.
                WebViewScripts.evaluate(view, UdfPrintPreparation.installScript(), null);
                HwpExportPreparation.setEnabled(view, true);
                host13.applyNightMode();
                int generation13 = host13.loadGeneration;
                view.getSettings().setTextZoom(HtmlReadingStyle.textZoom(host13.readingPreferences.getFontSize()));
                WebViewScripts.evaluate(view, HtmlReadingStyle.lineSpacingScript(host13.readingPreferences.getLineHeight()), new ScriptResultCallback(this, view, generation13));
                return;
            case 7:
                super.onPageFinished(view, url);
                ViewIpynbActivity host7 = (ViewIpynbActivity) this.host;
                int generation7 = host7.loadGeneration;
                if (!host7.isCurrentLoad(generation7, url)) {
                    return;
                }
                // Same flow as the PGN viewer, with tag 2 for notebook state.
                WebViewScripts.evaluate(view, "window.__officeReaderIpynbState", new ScriptResultCallback(this, generation7, url, (byte) 2));
                return;
            case 9:
                ViewMathmlActivity host9 = (ViewMathmlActivity) this.host;
                boolean webViewActive = host9.isDocumentLoaded(url);
                if (!webViewActive) {
                    return;
                }
                host9.awaitMathmlState(url, true);
                return;
            case 12:
                super.onPageFinished(view, url);
                int generation12 = ((ViewRtfActivity) this.host).loadGeneration;
                if (((ViewRtfActivity) this.host).isLoadCurrent(generation12, url)) {
                    // Same flow again, with tag 4 for RTF state.
                    WebViewScripts.evaluate(view, "window.__officeReaderRtfState", new ScriptResultCallback(this, generation12, url, (byte) 4));
                }
                return;
            case 5:
                super.onPageFinished(view, url);
                handlePageLoad(view, url);
                return;
            case 6:
                super.onPageFinished(view, url);
                ViewHwpActivity host6 = (ViewHwpActivity) this.host;
                // Posted so the host task runs after this callback has returned.
                view.post(new ViewHwpTask(host6, (byte) 4));
                return;
            case 14:
                ViewXdwActivity host14 = (ViewXdwActivity) this.host;
                host14.refreshViewerControls();
                return;
            case 15:
                // The fragment counts as loaded only when WebViewScripts reports a page URL for
                // this load.
                if (WebViewScripts.pageUrl(view, url) != null) {
                    WebFragment host15 = (WebFragment) this.host;
                    host15.contentReady = true;
                    host15.pageVisible = true;
                    host15.scrollToNavigationTarget();
                }
                return;
            case 10:
            default:
                super.onPageFinished(view, url);
                return;
        }
    }

    @Override
    public void onScaleChanged(WebView view, float oldScale, float newScale) {
        switch(this.mode) {
            case 8:
                super.onScaleChanged(view, oldScale, newScale);
                boolean visible = ((ViewMarkDownActivity) this.host).binding.appbar.searchview.visible;
                return;
            // UDF viewer: spacing is recomputed on zoom only once content is ready and the reading
            // chrome exists.
            case 13:
                ViewUdfActivity host13 = (ViewUdfActivity) this.host;
                if (host13.contentReady && !host13.activityDestroyed && host13.readingChrome != null) {
                    host13.readingChrome.updateWebViewSpacing(view, null);
                }
                return;
            case 10:
                super.onScaleChanged(view, oldScale, newScale);
                ViewOdfActivity host10 = (ViewOdfActivity) this.host;
                // The scale is kept only after the page is ready, not while a saved scale is being
                // restored, and only if isUsableScale accepts it; onScaleUpdated runs in every
                // case.
                if (host10.pageReady && !host10.restoringScale && ViewOdfActivity.isUsableScale(newScale)) {
                    host10.savedScale = newScale;
                }
                host10.onScaleUpdated();
                return;
            default:
                super.onScaleChanged(view, oldScale, newScale);
                return;
        }
    }
}

/*
 * Tracks per-WebView viewer state in weak-keyed synchronized maps and answers the WebView's
 * navigation and resource requests from it. A view is put into one of three modes: a file host
 * (attachFileViewer), an asset viewer (loadAssetViewer) or a bundled viewer (loadBundledViewer).
 * Each of these removes the view from the other two maps and gives it a new viewer id, so
 * isCurrentViewer can tell whether an asynchronous result still belongs to the loaded page.
 * interceptRequest and shouldOverrideNavigation look the view up by mode, bundled first, and serve
 * or refuse requests to that mode's host. destroy marks a view dead and drops its pending posts
 * and map entries; the loading, posting and script helpers return early once isAlive fails.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Locale;
import java.util.Map;
import java.util.WeakHashMap;

public abstract class WebViewHelper {
    /**
     * Views passed to destroy; a present key marks the view dead, and the Boolean value records
     * destroy's flag, which can only change from false to TRUE. Weak keys let collected views drop
     * out.
     */
    public static final Map destroyedViews = Collections.synchronizedMap(new WeakHashMap<>());
    /**
     * Main-thread handler; posts use the view as token so destroy can remove them all at once.
     */
    public static final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * One of three mode maps; attachFileViewer, loadAssetViewer and loadBundledViewer each put the
     * view in one and remove it from the other two.
     */
    public static final Map fileViewers = Collections.synchronizedMap(new WeakHashMap<>());
    public static final Map assetViewers = Collections.synchronizedMap(new WeakHashMap<>());
    public static final Map bundledViewers = Collections.synchronizedMap(new WeakHashMap<>());
    /**
     * Current viewer id per view, set by startNewViewer and removed by destroy.
     */
    public static final Map viewerIds = Collections.synchronizedMap(new WeakHashMap<>());

    /**
     * RuntimeExceptions from the runnable are dropped; Errors still propagate.
     */
    public static void runSafely(Runnable runnable) {
        try {
            runnable.run();
        }
        catch (RuntimeException e) {
        }
    }

    /**
     * Does nothing for a dead view. Negative delays count as zero: a delay of -50 at uptime 1000
     * schedules at 1000, a delay of 200 at 1200.
     */
    public static void postDelayed(WebView webView, Runnable runnable, long l) {
        if (!WebViewHelper.isAlive(webView)) {
            return;
        }
        CancellableRunnable task = new CancellableRunnable(webView, runnable, (byte) 29);
        long uptimeMillis = SystemClock.uptimeMillis();
        long l2 = Math.max(0L, l) + uptimeMillis;
        // The view is the token so that destroy() can drop pending callbacks.
        mainHandler.postAtTime(task, webView, l2);
    }

    /**
     * False for null or destroyed views. A view whose context wraps no Activity counts as alive;
     * otherwise its Activity must be neither finishing nor destroyed.
     */
    public static boolean isAlive(WebView webView) {
        if (webView != null && !destroyedViews.containsKey(webView)) {
            Activity activity = WebViewHelper.findActivity(webView.getContext());
            return activity == null || !activity.isFinishing() && !activity.isDestroyed();
        }
        return false;
    }

    /**
     * Returns 0 for views without an id, including destroyed ones; assigned ids start at 1, so 0
     * never matches a loaded viewer.
     */
    public static long getViewerId(WebView webView) {
        Long n = (Long) viewerIds.get(webView);
        if (n == null) {
            return 0L;
        }
        return n;
    }

    /**
     * One counter shared by all views, so ids are unique across them.
     */
    public static final java.util.concurrent.atomic.AtomicLong nextViewerId = new java.util.concurrent.atomic.AtomicLong();

    /** Gives the view a new viewer id when a new document is loaded, so callbacks for the old one no longer match. */
    public static void startNewViewer(WebView webView) {
        // A null view is ignored.
        if (webView != null) {
            viewerIds.put(webView, nextViewerId.incrementAndGet());
        }
    }

    /**
     * Same value as getViewerId.
     */
    public static long getInstanceId(WebView webView) {
        return getViewerId(webView);
    }

    /**
     * Same result as isAlive.
     */
    public static boolean isAvailable(WebView webView) {
        return isAlive(webView);
    }

    /**
     * Example: a caller reads id 4 before async work; if another load moves the view to 5
     * meanwhile, the late result sees false and can be dropped.
     */
    public static boolean isCurrentViewer(WebView webView, long l) {
        return WebViewHelper.isAlive(webView) && WebViewHelper.getViewerId(webView) == l;
    }

    /**
     * Unwraps ContextWrapper layers until an Activity is found, stopping after 32 levels, at a
     * context that is not a wrapper, or at a wrapper whose base is itself; returns null in those
     * cases.
     */
    public static Activity findActivity(Context context) {
        Context baseContext;
        for (int i = 0; i < 32 && context != null; i++, context = baseContext) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            if (!(context instanceof ContextWrapper)) {
                break;
            }
            baseContext = ((ContextWrapper) context).getBaseContext();
            if (baseContext == context) {
                break;
            }
        }
        return null;
    }

    /**
     * Requires a live view that is attached and has a window token; a RuntimeException from the
     * view counts as not attached.
     */
    public static boolean isAttached(WebView webView) {
        if (!WebViewHelper.isAlive(webView)) {
            return false;
        }
        try {
            if (webView.isAttachedToWindow() && webView.getWindowToken() != null) {
                return true;
            }
        }
        catch (RuntimeException e) {
        }
        return false;
    }

    /**
     * Null when the view is dead or detached, or when the call throws.
     */
    public static WebView.HitTestResult getHitTestResult(WebView webView) {
        if (!WebViewHelper.isAttached(webView)) {
            return null;
        }
        try {
            return webView.getHitTestResult();
        }
        catch (RuntimeException e) {
            return null;
        }
    }

    /**
     * True only for a URL with a fragment whose navigation shouldOverrideNavigation explicitly
     * allows; a view in neither asset nor bundled mode yields null there, so this returns false.
     */
    public static boolean isInPageFragmentLink(WebView webView, String string2) {
        if (string2 == null) return false;
        Uri uri = Uri.parse(string2);
        return uri.getFragment() != null && Boolean.FALSE.equals(WebViewHelper.shouldOverrideNavigation(webView, uri));
    }

    /**
     * The first call for a view records bl, removes its posted callbacks and map entries and runs
     * cleanup; later calls only raise the stored value to TRUE when bl is set.
     */
    public static void destroy(WebView webView, boolean bl) {
        if (webView == null) {
            return;
        }
        Map map = destroyedViews;
        // Locking the synchronized map itself makes the lookup and put one step, so two concurrent
        // calls cannot both go on to cleanup.
        synchronized (map) {
            if ((Boolean) map.get(webView) != null) {
                if (bl) {
                    map.put(webView, Boolean.TRUE);
                }
                return;
            }
            map.put(webView, bl);
        }
        Handler handler = mainHandler;
        handler.removeCallbacksAndMessages(webView);
        fileViewers.remove(webView);
        assetViewers.remove(webView);
        bundledViewers.remove(webView);
        viewerIds.remove(webView);
        ViewerCleanupTask viewerCleanupTask = new ViewerCleanupTask(webView, (byte) 0);
        // Cleanup runs inline on the main thread and is posted there from any other thread.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            viewerCleanupTask.run();
            return;
        }
        handler.post(viewerCleanupTask);
    }

    /**
     * Switches the view to file-host mode with file and content access off and a new viewer id;
     * unlike the load methods it neither checks isAlive nor loads a page.
     */
    public static DocumentWebHost attachFileViewer(WebView webView, File file, ResourceStreamProvider resourceStreamProvider, DocumentListener documentListener, File file2) {
        DocumentWebHost documentWebHost = new DocumentWebHost(file, resourceStreamProvider, documentListener, file2);
        webView.getSettings().setAllowFileAccess(false);
        webView.getSettings().setAllowContentAccess(false);
        assetViewers.remove(webView);
        bundledViewers.remove(webView);
        fileViewers.put(webView, documentWebHost);
        startNewViewer(webView);
        return documentWebHost;
    }

    public static String resolveDocumentPath(WebView webView, String uri) {
        DocumentWebHost documentWebHost = (DocumentWebHost) fileViewers.get(webView);
        String string2 = null;
        if (documentWebHost != null) {
            File documentDir = documentWebHost.documentDir;
            if (uri != null) {
                try {
                    Uri parsed = Uri.parse(uri);
                    if ("https".equalsIgnoreCase(parsed.getScheme()) && documentWebHost.authority.equals(parsed.getHost())
                            && parsed.getPort() == -1 && parsed.getUserInfo() == null) {
                        String path = parsed.getPath();
                        if (path != null && path.startsWith("/document/")) {
                            // substring(10) drops the ten-character /document/ prefix;
                            // canonicalizing resolves .. segments before the containment check.
                            File canonicalFile = new File(documentDir, path.substring(10)).getCanonicalFile();
                            if (canonicalFile.toPath().startsWith(documentDir.toPath())) {
                                String relativePath = documentDir.toPath().relativize(canonicalFile.toPath()).toString();
                                string2 = new Uri.Builder().path(relativePath).fragment(parsed.getFragment()).build().toString();
                            }
                        }
                    }
                }
                catch (IOException | RuntimeException e) {
                }
            }
        }
        return string2;
    }

    /**
     * Returns null when the view is in neither bundled nor asset mode, leaving the choice to the
     * caller; otherwise TRUE blocks the navigation. Only the viewer's own index page passes: in
     * bundled mode an isAllowed URI with path /index.html, in asset mode exactly https on the
     * viewer host, with no port or user info and path /assets/<assetName>/index.html.
     */
    public static Boolean shouldOverrideNavigation(WebView webView, Uri uri) {
        BundledViewer bundledViewer = (BundledViewer) bundledViewers.get(webView);
        if (bundledViewer != null) {
            return !(bundledViewer.isAllowed(uri) && "/index.html".equals(uri.getPath()));
        }
        AssetViewer assetViewer = (AssetViewer) assetViewers.get(webView);
        if (assetViewer == null) return null;
        return !("https".equals(uri.getScheme()) && assetViewer.host.equals(uri.getHost()) && uri.getPort() == -1
                && uri.getUserInfo() == null
                && StringConcat.concat(new StringBuilder("/assets/"), assetViewer.assetName, "/index.html").equals(uri.getPath()));
    }

    /**
     * Modes are checked in the order bundled, asset, file host. A null result lets the WebView
     * load the URL itself, which happens for views in no mode, for asset mode on other hosts, and
     * for file-host mode on other hosts unless blockOtherHosts is set.
     */
    public static WebResourceResponse interceptRequest(WebView webView, Uri uri) {
        BundledViewer bundledViewer = (BundledViewer) bundledViewers.get(webView);
        // Default type for bundled assets whose extension is not .wasm, .js or .css.
        String mimeType = "text/html";
        if (bundledViewer != null) {
            File bundledDocument = bundledViewer.file;
            if (!bundledViewer.isAllowed(uri)) {
                return BundledViewer.notFoundResponse();
            }
            String path = uri.getPath();
            if (path == null) return BundledViewer.notFoundResponse();
            try {
                // The locale script and selection images come from byte arrays held by the viewer.
                if ("/locale.js".equals(path)) {
                    return BundledViewer.okResponse(new ByteArrayInputStream(bundledViewer.localeJs), "application/javascript");
                }
                if ("/selection-start.png".equals(path)) {
                    return BundledViewer.okResponse(new ByteArrayInputStream(bundledViewer.selectionStartPng), "image/png");
                }
                if ("/selection-end.png".equals(path)) {
                    return BundledViewer.okResponse(new ByteArrayInputStream(bundledViewer.selectionEndPng), "image/png");
                }
                if ("/input/document".equals(path)) {
                    // The document is served only if it is a regular file of at most 33554432
                    // bytes (32 MiB).
                    if (bundledDocument.isFile() && bundledDocument.length() <= 33554432L) {
                        FileInputStream stream = new FileInputStream(bundledDocument);
                        return BundledViewer.okResponse(new ByteStreamWrapper(stream, (byte) 2), "application/octet-stream");
                    }
                    return BundledViewer.notFoundResponse();
                }
                // The path minus its leading slash must appear exactly in allowedPaths; anything
                // else is not found.
                String assetPath = path.startsWith("/") ? path.substring(1) : "";
                if (!BundledViewer.allowedPaths.contains(assetPath)) return BundledViewer.notFoundResponse();
                if (assetPath.endsWith(".wasm")) {
                    mimeType = "application/wasm";
                } else if (assetPath.endsWith(".js")) {
                    mimeType = "application/javascript";
                } else if (assetPath.endsWith(".css")) {
                    mimeType = "text/css";
                }
                // Served from the xdw_viewer folder of the app assets.
                return BundledViewer.okResponse(bundledViewer.assets.open("xdw_viewer/".concat(assetPath)), mimeType);
            }
            catch (IOException | RuntimeException e) {
                return BundledViewer.notFoundResponse();
            }
        }
        AssetViewer assetViewer = (AssetViewer) assetViewers.get(webView);
        InputStream resourceStream = null;
        if (assetViewer != null) {
            AssetManager assets = assetViewer.assets;
            String assetName = assetViewer.assetName;
            File resourceDir = assetViewer.resourceDir;
            File documentFile = assetViewer.documentFile;
            String scheme = uri.getScheme();
            // file and content URLs are refused whatever their host.
            if ("file".equalsIgnoreCase(scheme) || "content".equalsIgnoreCase(scheme)) {
                return AssetViewer.forbiddenResponse();
            }
            if (assetViewer.host.equals(uri.getHost())) {
                // Requests to the viewer host must be plain https with no port or user info.
                if (!"https".equals(scheme) || uri.getPort() != -1 || uri.getUserInfo() != null) return AssetViewer.forbiddenResponse();
                String path = uri.getPath();
                // Paths with a backslash (character 92) or any .. segment are refused before any
                // file is opened; /resources/../a.png splits into a .. segment and fails.
                if (path == null || path.indexOf(92) >= 0) return AssetViewer.forbiddenResponse();
                for (String segment : path.split("/")) {
                    if ("..".equals(segment)) {
                        return AssetViewer.forbiddenResponse();
                    }
                }
                try {
                    if ("/input/document".equals(path)) {
                        // Documents over 33554432 bytes are refused before opening.
                        if (documentFile.length() > 33554432L) {
                            return AssetViewer.forbiddenResponse();
                        }
                        // Only md_viewer gets a detected charset; every other asset viewer
                        // declares UTF-8.
                        String charset = "md_viewer".equals(assetName) ? EncodingSniffer.detectEncoding(documentFile, null).charset.name() : "UTF-8";
                        FileInputStream stream = new FileInputStream(documentFile);
                        return assetViewer.response("text/plain", charset, new ByteStreamWrapper(stream, (byte) 1), false);
                    }
                    if (path.startsWith("/resources/")) {
                        // substring(11) drops /resources/; the canonical file must stay inside
                        // resourceDir and end in an image extension such as .png, .jpg or .jpeg.
                        File resourceFile = new File(resourceDir, path.substring(11)).getCanonicalFile();
                        if (!resourceFile.toPath().startsWith(resourceDir.toPath()) || !resourceFile.getName().toLowerCase(Locale.ROOT).matches(".*\\.(png|jpe?g|gif|webp|bmp|avif|svg)$")) return AssetViewer.forbiddenResponse();
                        // A file already on disk is served directly under the same size limit;
                        // otherwise the provider is asked for the path relative to resourceDir.
                        if (resourceFile.isFile()) {
                            if (resourceFile.length() > 33554432L) {
                                return AssetViewer.forbiddenResponse();
                            }
                            String resourceMimeType = AssetViewer.mimeType(resourceFile.getName());
                            FileInputStream stream = new FileInputStream(resourceFile);
                            return assetViewer.response(resourceMimeType, "UTF-8", new ByteStreamWrapper(stream, (byte) 1), false);
                        }
                        try {
                            ResourceStreamProvider provider = assetViewer.resourceStreamProvider;
                            if (provider != null) {
                                resourceStream = provider.open(resourceDir.toPath().relativize(resourceFile.toPath()).toString());
                            }
                            if (resourceStream != null) {
                                return assetViewer.response(AssetViewer.mimeType(resourceFile.getName()), "UTF-8",
                                        new ByteStreamWrapper(resourceStream, (byte) 1), false);
                            }
                        }
                        catch (IOException | RuntimeException e) {
                        }
                        // The resource is not available yet; post the reload task only once.
                        if (assetViewer.reloadPosted.compareAndSet(false, true)) {
                            // The AssetViewer itself is posted as a Runnable; reloadPosted stops
                            // further misses from posting it again while it stays true, and this
                            // request still gets a forbidden response.
                            AssetViewer.handler.post(assetViewer);
                        }
                        return AssetViewer.forbiddenResponse();
                    }
                    // Only this viewer's own asset folder and the shared safe-document.js script
                    // are served from assets.
                    if (path.startsWith("/assets/" + assetName + "/")
                            || path.equals("/assets/viewer_common/safe-document.js")) {
                        // substring(8) drops /assets/, giving the path inside the app assets.
                        String assetPath = path.substring(8);
                        // Index pages are read fully into memory so their bare <script> tags get
                        // the nonce; tags that already carry attributes do not match the replace.
                        if (path.endsWith("/index.html")) {
                            try (InputStream stream = assets.open(assetPath)) {
                                ByteArrayOutputStream buffer = new ByteArrayOutputStream();
                                byte[] bytes = new byte[8192];
                                while (true) {
                                    int read = stream.read(bytes);
                                    if (read == -1) {
                                        break;
                                    }
                                    buffer.write(bytes, 0, read);
                                }
                                Charset charset = StandardCharsets.UTF_8;
                                // Add the page nonce to inline script tags.
                                String html = new String(buffer.toByteArray(), charset)
                                        .replace("<script>", "<script nonce=\"" + assetViewer.nonce + "\">");
                                return assetViewer.response("text/html", "UTF-8",
                                        new ByteArrayInputStream(html.getBytes(charset)), true);
                            }
                        }
                        // Other assets are streamed with a type taken from the file name.
                        return assetViewer.response(AssetViewer.mimeType(assetPath), "UTF-8", assets.open(assetPath), false);
                    }
                }
                catch (IOException | RuntimeException e) {
                }
                // Any other path on the viewer host, or a failure while opening, is forbidden.
                return AssetViewer.forbiddenResponse();
            }
        } else {
            // File-host mode is consulted only when the view has no asset viewer.
            DocumentWebHost documentWebHost = (DocumentWebHost) fileViewers.get(webView);
            if (documentWebHost != null) {
                if ("file".equalsIgnoreCase(uri.getScheme()) || "content".equalsIgnoreCase(uri.getScheme())) {
                    return DocumentWebHost.forbiddenResponse();
                }
                if (documentWebHost.authority.equals(uri.getHost())) {
                    if ("https".equalsIgnoreCase(uri.getScheme()) && uri.getPort() == -1
                            && uri.getUserInfo() == null) {
                        // The host's router picks the response; a null answer becomes forbidden.
                        WebResourceResponse response = documentWebHost.router.resolve(uri);
                        return response == null ? DocumentWebHost.forbiddenResponse() : response;
                    }
                    return DocumentWebHost.forbiddenResponse();
                }
                // With blockOtherHosts set, every other host is refused as well.
                if (documentWebHost.blockOtherHosts) return DocumentWebHost.forbiddenResponse();
            }
        }
        return null;
    }

    public static void loadBundledViewer(WebView webView, File file, int n, boolean bl) throws IOException {
        if (!WebViewHelper.isAlive(webView)) {
            return;
        }
        BundledViewer bundledViewer = new BundledViewer(webView.getContext().getResources(), file);
        WebSettings webSettings = webView.getSettings();
        webSettings.setAllowFileAccess(false);
        webSettings.setAllowContentAccess(false);
        webSettings.setAllowFileAccessFromFileURLs(false);
        webSettings.setAllowUniversalAccessFromFileURLs(false);
        // Mode 1 is WebSettings.MIXED_CONTENT_NEVER_ALLOW; DOM storage is turned off for this
        // mode.
        webSettings.setMixedContentMode(1);
        webSettings.setDomStorageEnabled(false);
        fileViewers.remove(webView);
        assetViewers.remove(webView);
        bundledViewers.put(webView, bundledViewer);
        startNewViewer(webView);
        Uri.Builder builder = new Uri.Builder().scheme("https");
        String host = bundledViewer.host;
        Uri.Builder urlBuilder = builder.authority(host).path("/index.html").build().buildUpon()
                .appendQueryParameter("file",
                new Uri.Builder().scheme("https").authority(host).path("/input/document").build().toString())
                .appendQueryParameter("initialPage", String.valueOf(Math.max(1, n))).appendQueryParameter("lang", bundledViewer.lang);
        if (bl) {
            urlBuilder.appendQueryParameter("horizontal", "1");
        }
        webView.loadUrl(urlBuilder.build().toString());
    }

    /**
     * Replaces any other mode with an asset viewer and loads /assets/<assetName>/index.html on its
     * host, passing the document and resources URLs, nightMode 1 or 0 and nightBackground as query
     * parameters.
     */
    public static void loadAssetViewer(WebView webView, File file, String assetName, boolean bl, String nightBackground, ResourceStreamProvider resourceStreamProvider, Runnable callback) throws IOException {
        if (!WebViewHelper.isAlive(webView)) return;
        AssetViewer assetViewer = new AssetViewer(webView.getContext().getAssets(), file, assetName, resourceStreamProvider, callback);
        webView.getSettings().setAllowFileAccess(false);
        webView.getSettings().setAllowContentAccess(false);
        webView.getSettings().setAllowFileAccessFromFileURLs(false);
        webView.getSettings().setAllowUniversalAccessFromFileURLs(false);
        fileViewers.remove(webView);
        bundledViewers.remove(webView);
        assetViewers.put(webView, assetViewer);
        startNewViewer(webView);
        webView.loadUrl(assetViewer.toUrl("/assets/" + assetViewer.assetName + "/index.html").buildUpon()
                .appendQueryParameter("file", assetViewer.toUrl("/input/document").toString())
                .appendQueryParameter("resources", assetViewer.toUrl("/resources/").toString())
                .appendQueryParameter("nightMode", bl ? "1" : "0").appendQueryParameter("nightBackground", nightBackground).build()
                .toString());
    }

    /**
     * Turns file access and file-URL access on while keeping universal access from file URLs off;
     * the attach and load methods turn file access off again.
     */
    public static void allowLocalFileAccess(WebView webView) {
        webView.getSettings().setAllowFileAccess(true);
        webView.getSettings().setAllowFileAccessFromFileURLs(true);
        webView.getSettings().setAllowUniversalAccessFromFileURLs(false);
    }

    /**
     * Baseline setup; the file access enabled here is switched off again by attachFileViewer and
     * the load methods.
     */
    public static void configureWebView(WebView webView, WebViewClient webViewClient) {
        webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        WebSettings webSettings = webView.getSettings();
        webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setDisplayZoomControls(false);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(false);
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setDomStorageEnabled(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setAllowContentAccess(false);
        webSettings.setAllowFileAccessFromFileURLs(false);
        webSettings.setAllowUniversalAccessFromFileURLs(false);
        webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        webView.setScrollbarFadingEnabled(true);
        // False keeps the important priority even while the view is not visible.
        webView.setRendererPriorityPolicy(WebView.RENDERER_PRIORITY_IMPORTANT, false);
        webView.setClickable(true);
        webView.setFocusable(true);
        WebViewHelper.setClient(webView, webViewClient);
    }

    /**
     * The given client is wrapped in ClientWrapper; a dead view keeps its current client.
     */
    public static void setClient(WebView webView, WebViewClient webViewClient) {
        if (!WebViewHelper.isAlive(webView)) {
            return;
        }
        webView.setWebViewClient(new ClientWrapper(webViewClient, (byte) 0));
    }

    /**
     * A new viewer id invalidates results for the previous page, but the mode maps are kept, so
     * interception for the view's current mode continues.
     */
    public static void loadUrl(WebView webView, String string2) {
        if (!WebViewHelper.isAlive(webView)) {
            return;
        }
        startNewViewer(webView);
        webView.loadUrl(string2);
    }

    /**
     * Acts only in night mode and never turns darkening off. From API 33 algorithmic darkening is
     * enabled when FeatureFlags reports it; on older versions force dark is set to 2 when
     * FORCE_DARK is reported.
     */
    public static void applyForceDark(Context context, WebView webView) {
        if (context == null) return;
        if ((context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) != Configuration.UI_MODE_NIGHT_YES) return;
        if (webView == null) return;
        if (Build.VERSION.SDK_INT >= 33) {
            if (!FeatureFlags.isEnabled("ALGORITHMIC_DARKENING")) return;
            WebSettingsDarkMode.setAlgorithmicDarkening(webView.getSettings(), true);
            return;
        }
        if (!FeatureFlags.isEnabled("FORCE_DARK")) return;
        WebSettingsDarkMode.setForceDark(webView.getSettings(), 2);
    }

    /**
     * Skipped for dead or detached views; exceptions from zoomOut are ignored.
     */
    public static void zoomOutSafely(WebView webView) {
        if (!WebViewHelper.isAttached(webView)) {
            return;
        }
        try {
            webView.zoomOut();
        }
        catch (RuntimeException runtimeException) {
        }
    }

    /**
     * A null callback stays null; otherwise it is wrapped together with the view before being
     * handed to the WebView.
     */
    public static void evaluateJavascript(WebView webView, String script, ValueCallback valueCallback) {
        if (!WebViewHelper.isAlive(webView)) return;
        webView.evaluateJavascript(script, valueCallback == null ? null : new EvaluateCallbackWrapper(webView, valueCallback, (byte) 1));
    }
}

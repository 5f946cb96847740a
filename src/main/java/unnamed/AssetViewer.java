/* State of one bundled asset viewer page (md_viewer, mathml_viewer …) shown in a WebView. */
package unnamed;

import android.content.res.AssetManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;
import android.webkit.MimeTypeMap;
import android.webkit.WebResourceResponse;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.security.SecureRandom;
import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Implements Runnable so it can be posted on the shared main-thread handler. Each instance serves
 * its page under its own random host, so two viewers never share an origin.
 */
public final class AssetViewer implements Runnable {
    public static final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * A random UUID under the reserved .invalid top-level domain never resolves on the network, so
     * requests to it can only be answered locally; toUrl builds https URLs on this host.
     */
    public final String host = "viewer-" + UUID.randomUUID() + ".officereader.invalid";
    public final AtomicBoolean reloadPosted = new AtomicBoolean();
    public final AssetManager assets;
    public final File documentFile;
    public final File resourceDir;
    public final String assetName;
    public final String nonce;
    public final ResourceStreamProvider resourceStreamProvider;
    public final Runnable callback;

    public AssetViewer(AssetManager assets, File file, String assetName, ResourceStreamProvider resourceStreamProvider, Runnable callback) throws IOException {
        this.assets = assets;
        // getCanonicalFile resolves "..", "." and symbolic links, so resourceDir is the document's
        // real folder; it throws IOException when the path cannot be resolved.
        this.documentFile = file.getCanonicalFile();
        if (!documentFile.isFile()) {
            throw new IOException("Document is missing");
        }
        File parent = documentFile.getParentFile();
        // A file at the filesystem root has no parent, and then the document file itself stands as
        // resourceDir.
        this.resourceDir = parent == null ? documentFile : parent;
        this.assetName = assetName;
        this.resourceStreamProvider = resourceStreamProvider;
        this.callback = callback;
        // 16 random bytes encode to 22 URL-safe Base64 characters without padding, giving a fresh
        // nonce for each viewer.
        byte[] bytes = new byte[16];
        new SecureRandom().nextBytes(bytes);
        this.nonce = Base64.encodeToString(bytes, Base64.NO_WRAP | Base64.NO_PADDING | Base64.URL_SAFE);
    }

    public static WebResourceResponse forbiddenResponse() {
        // A 403 with an empty body and no headers.
        return new WebResourceResponse("text/plain", "UTF-8", 403, "Forbidden", Collections.emptyMap(), new ByteArrayInputStream(new byte[0]));
    }

    public static String mimeType(String name) {
        // The extension is the text after the last dot, lower-cased; with no dot, lastIndexOf
        // gives -1 and the whole name is used, e.g. "Lib.MJS" gives "mjs" and "README" gives
        // "readme".
        String extension = name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT);
        // The listed types are fixed here; other extensions go to the platform's MimeTypeMap, and
        // ones it does not know become application/octet-stream.
        switch (extension) {
            case "html": return "text/html";
            case "js": case "mjs": return "application/javascript";
            case "css": return "text/css";
            case "json": return "application/json";
            case "svg": return "image/svg+xml";
            case "wasm": return "application/wasm";
            case "avif": return "image/avif";
            case "woff2": return "font/woff2";
            default:
                String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
                return type == null ? "application/octet-stream" : type;
        }
    }

    public final Uri toUrl(String path) {
        return new Uri.Builder().scheme("https").authority(host).path(path).build();
    }

    /** A 200 response; the index page also gets a policy that lets only its own nonce run scripts. */
    public final WebResourceResponse response(String mimeType, String charset, InputStream stream, boolean indexPage) {
        Map<String, String> headers = new HashMap<>();
        // no-store keeps the WebView from caching any response, so each load reads the content
        // again.
        headers.put("Cache-Control", "no-store");
        if (indexPage) {
            // Everything is denied by default. Scripts must be same-origin or carry this viewer's
            // nonce, inline styles are allowed, images may also be data: or blob:, and base and
            // form targets are blocked.
            headers.put("Content-Security-Policy", "default-src 'none'; script-src 'self' 'nonce-" + nonce
                    + "'; style-src 'self' 'unsafe-inline'; img-src 'self' data: blob:; font-src 'self' data:; connect-src 'self'; base-uri 'none'; form-action 'none'");
        }
        return new WebResourceResponse(mimeType, charset, 200, "OK", headers, stream);
    }

    /** Posted once when a resource is not there yet: lets the owner reload the page. */
    @Override
    public final void run() {
        // With no callback, run does nothing.
        if (callback != null) {
            callback.run();
        }
    }
}

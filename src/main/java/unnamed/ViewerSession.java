/*
 * Sets up one viewer session that renders a local file with one of three named renderers. Each
 * session gets a random host name and a random token. The constructor accepts only those renderer
 * names and canonicalises the input. It rejects anything that is not a regular file or is larger
 * than 32 MiB. Responses carry no-store, nosniff, no-referrer and a Content-Security-Policy tied
 * to the session host and token, and buildUri makes https URIs on that host.
 */
package unnamed;

import android.content.res.AssetManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.webkit.MimeTypeMap;
import android.webkit.WebResourceResponse;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;

public final class ViewerSession {
    /**
     * Random for every session and ending in the reserved .invalid top-level domain, so the name
     * never resolves through DNS.
     */
    public final String viewerHost;
    /**
     * Doubles as the script nonce in the HTML policy, so only scripts carrying it or loaded from
     * the session's /assets/ path run.
     */
    public final String sessionToken;
    public final AssetManager assets;
    public final java.io.File input;
    public final java.io.File inputDir;
    public final String renderer;
    public final RenderListener listener;
    public final WeakReference<Runnable> callback;
    /**
     * Created false; nothing in this class changes it.
     */
    public final AtomicBoolean consumed;
    /**
     * Shared by all sessions and runs its work on the main thread.
     */
    public static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());

    public ViewerSession(AssetManager assets,
                         java.io.File input,
                         String renderer,
                         RenderListener listener,
                         Runnable callback) {
        try {
            // Any other renderer name, including null, is rejected; if Logger3.fail returns, throw
            // null raises a NullPointerException.
            if (!"md_viewer".equals(renderer)
                    && !"ipynb_viewer".equals(renderer)
                    && !"mathml_viewer".equals(renderer)) {
                Logger3.fail("Unknown renderer");
                throw null;
            }
            this.assets = assets;
            this.viewerHost = "viewer-" + UUID.randomUUID() + ".officereader.invalid";
            this.sessionToken = UUID.randomUUID().toString();
            this.consumed = new AtomicBoolean();
            // The canonical form resolves symbolic links and dot segments, so inputDir is the real
            // parent; any IOException from this call leaves through sneakyThrow.
            this.input = input.getCanonicalFile();
            this.inputDir = this.input.getParentFile();
            this.renderer = renderer;
            this.listener = listener;
            this.callback = new WeakReference<>(callback);
            // 33554432 is 32 × 1024 × 1024 bytes; a missing path or a directory fails isFile.
            if (!this.input.isFile() || this.input.length() > 33554432L) {
                Logger3.fail("Input is unavailable or too large");
                throw null;
            }
        } catch (Throwable thrown) {
            // Every throwable, including those raised in the checks above, is rethrown as is
            // without wrapping.
            throw sneakyThrow(thrown);
        }
    }

    public WebResourceResponse buildResponse(String mimeType,
                                             String encoding,
                                             InputStream bytes,
                                             boolean htmlDocument) {
        HashMap<String, String> headers = new HashMap<>();
        headers.put("X-Content-Type-Options", "nosniff");
        headers.put("Cache-Control", "no-store");
        headers.put("Referrer-Policy", "no-referrer");
        String origin = "https://" + this.viewerHost;
        // HTML gets a policy that denies everything by default and then allows scripts, styles,
        // images, fonts and fetches only from named session paths. It also blocks objects, frames,
        // base and forms. Any other content gets default-src 'none' plus sandbox.
        String csp = htmlDocument
                ? "default-src 'none'; script-src 'nonce-"
                    + this.sessionToken
                    + "' " + origin + "/assets/; style-src 'unsafe-inline' "
                    + origin + "/assets/; img-src "
                    + origin + "/resources/ data:; font-src "
                    + origin + "/assets/ data:; connect-src "
                    + origin + "/input/; object-src 'none'; frame-src 'none'; base-uri 'none'; form-action 'none'"
                : "default-src 'none'; sandbox";
        headers.put("Content-Security-Policy", csp);
        return new WebResourceResponse(mimeType, encoding, 200, "OK", headers, bytes);
    }

    public Uri buildUri(String path) {
        return new Uri.Builder().scheme("https").authority(this.viewerHost).path(path).build();
    }

    public static WebResourceResponse forbiddenResponse() {
        // A 403 with an empty body and no extra headers, so it carries none of the policy headers
        // from buildResponse.
        return new WebResourceResponse("text/plain",
                "UTF-8",
                403,
                "Forbidden",
                Collections.emptyMap(),
                new ByteArrayInputStream(new byte[0]));
    }

    public static String mimeTypeOf(String fileName) {
        // 46 is the code for '.', so this takes the text after the last dot; with no dot
        // lastIndexOf gives -1 and the whole name is used, and "App.JS" becomes "js" and then
        // application/javascript.
        String ext = fileName.substring(fileName.lastIndexOf(46) + 1).toLowerCase(Locale.ROOT);
        if ("js".equals(ext)) return "application/javascript";
        if ("css".equals(ext)) return "text/css";
        if ("svg".equals(ext)) return "image/svg+xml";
        String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
        return mime == null ? "application/octet-stream" : mime;
    }

    // Rethrows checked exceptions (such as from getCanonicalFile) without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // Generics are erased, so the cast is never checked and the original throwable propagates
        // unchanged; the RuntimeException return type only lets callers write throw.
        throw (T) thrown;
    }
}

/* State of the bundled XDW viewer page (assets under xdw_viewer/) shown in a WebView for one file. */
package unnamed;

import android.content.res.AssetManager;
import android.content.res.Resources;
import android.net.Uri;
import android.webkit.WebResourceResponse;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;
import java.util.UUID;


import org.json.JSONObject;

public final class BundledViewer {
    /** The viewer's own files; nothing else under xdw_viewer/ is served. */
    public static final Set allowedPaths = Collections.unmodifiableSet(new HashSet<>(Arrays.asList(
            "index.html", "viewer.js", "viewer.css", "viewer.wasm")));
    /**
     * A random host for each instance, under the reserved .invalid domain so it never resolves on
     * a network; isAllowed accepts only this host.
     */
    public final String host = "xdw-" + UUID.randomUUID() + ".officereader.invalid";
    public final File file;
    public final AssetManager assets;
    public final String lang;
    public final byte[] localeJs;
    public final byte[] selectionStartPng;
    public final byte[] selectionEndPng;

    public BundledViewer(Resources resources, File file) throws IOException {
        // The canonical form resolves symbolic links and dot segments before the checks run.
        this.file = file.getCanonicalFile();
        if (!this.file.isFile()) {
            throw new IOException("INVALID_FILE");
        }
        // 33554432 bytes is 32 MiB; larger files are refused with the LIMIT message.
        if (this.file.length() > 33554432L) {
            throw new IOException("LIMIT");
        }
        this.assets = resources.getAssets();
        Locale locale = resources.getConfiguration().getLocales().get(0);
        // The first configured locale as a BCP 47 tag, for example en-US, or en when it is null.
        this.lang = locale == null ? "en" : locale.toLanguageTag();
        // JSONObject.quote escapes the tag as a string literal, so the generated script line stays
        // well-formed whatever the tag holds.
        this.localeJs = ("window.viewerLocale = " + JSONObject.quote(lang) + ";\n").getBytes(StandardCharsets.UTF_8);
        // Both selection-handle drawables are read in full once, at construction.
        this.selectionStartPng = readBytes(resources, androidx.appcompat.R.drawable.abc_text_select_handle_left_mtrl);
        this.selectionEndPng = readBytes(resources, androidx.appcompat.R.drawable.abc_text_select_handle_right_mtrl);
    }

    private static byte[] readBytes(Resources resources, int id) throws IOException {
        try (InputStream stream = resources.openRawResource(id)) {
            return stream.readAllBytes();
        }
    }

    public static WebResourceResponse notFoundResponse() {
        // A 404 with an empty body.
        return new WebResourceResponse("text/plain", "UTF-8", 404, "Not Found", Collections.emptyMap(), new ByteArrayInputStream(new byte[0]));
    }

    public static WebResourceResponse okResponse(InputStream stream, String mimeType) {
        // no-store keeps the WebView from caching the response; the given stream becomes the body.
        return new WebResourceResponse(mimeType, null, 200, "OK", Collections.singletonMap("Cache-Control", "no-store"), stream);
    }

    /** Only https on this viewer's own host, with no port or user info. */
    public final boolean isAllowed(Uri uri) {
        // getPort is -1 only when no port is written in the URI, so even an explicit 443, the
        // https default, is refused.
        return uri != null && "https".equals(uri.getScheme()) && host.equals(uri.getHost())
                && uri.getPort() == -1 && uri.getUserInfo() == null;
    }
}

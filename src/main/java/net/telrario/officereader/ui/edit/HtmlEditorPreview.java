/*
 * Serves an HTML document's preview resources through a per-instance https host so a WebView can
 * load sibling files. baseUrl canonicalizes the file, records its parent as the root along with
 * the resource loader and disk-read flag, and returns the document URL. intercept then maps
 * requests on that host back to files under the root and denies everything else. Until baseUrl has
 * set documentRoot, intercept denies every request.
 */
package net.telrario.officereader.ui.edit;

import android.net.Uri;
import android.webkit.MimeTypeMap;
import android.webkit.WebResourceResponse;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;
import java.util.UUID;

import unnamed.DocumentSource;
import unnamed.Logger2;

public final class HtmlEditorPreview {
    /**
     * The random UUID makes each instance's host distinct, and .invalid is a reserved top-level
     * domain that never resolves.
     */
    public final String previewHost =
            "preview-" + UUID.randomUUID() + ".officereader.invalid";
    public volatile File documentRoot;
    public volatile DocumentSource resourceLoader;
    public volatile boolean allowDiskReads;

    /**
     * Returns null, after logging, when the document has no parent directory.
     */
    public String baseUrl(File file, DocumentSource resources, boolean diskReads) throws IOException {
        File document = file.getCanonicalFile();
        documentRoot = document.getParentFile();
        File root = documentRoot;
        if (root == null || !root.isDirectory()) {
            Logger2.fail("Preview unavailable");
            return null;
        }
        resourceLoader = resources;
        allowDiskReads = diskReads;
        return new Uri.Builder().scheme("https").authority(previewHost)
                .path("/document/" + document.getName()).build().toString();
    }

    public WebResourceResponse intercept(Uri uri) {
        try {
            // Only the exact host over https with no port or user info is served; anything else
            // gets the empty denied response.
            if (!"https".equals(uri.getScheme()) || !previewHost.equals(uri.getHost())
                    || uri.getPort() != -1 || uri.getUserInfo() != null) return denied();
            File root = documentRoot;
            String path = uri.getPath();
            if (root == null || path == null || !path.startsWith("/document/")) return denied();
            // Canonicalizing resolves ".." and symlinks, so "/document/../x.css" becomes a path
            // outside root and fails the next check.
            File requested = new File(root, path.substring(
                    "/document/".length())).getCanonicalFile();
            // Symlinks are canonicalized before this containment check, so a
            // contained symlink cannot name a target outside the preview root.
            if (!requested.toPath().startsWith(root.toPath())) return denied();
            String name = requested.getName();
            int dot = name.lastIndexOf('.');
            String extension = dot < 0 ? "" : name.substring(dot + 1).toLowerCase(Locale.ROOT);
            // Only static assets in servableExtensions are served; html is not on that list.
            if (!servableExtensions.contains(extension)) return denied();
            // css and svg types are fixed here; others come from MimeTypeMap, and an unknown type
            // falls back to application/octet-stream.
            String mimeType = "css".equals(extension) ? "text/css"
                    : "svg".equals(extension) ? "image/svg+xml"
                    : MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
            InputStream input = null;
            // Disk reads come first when allowed and the file exists; otherwise the loader is
            // asked for the root-relative path, such as "img/a.png".
            if (allowDiskReads && requested.isFile()) {
                input = new FileInputStream(requested);
            } else if (resourceLoader != null) {
                input = resourceLoader.open(
                        root.toPath().relativize(requested.toPath()).toString());
            }
            if (input == null) return denied();
            return new WebResourceResponse(
                    mimeType == null ? "application/octet-stream" : mimeType, null, input);
        } catch (IOException | RuntimeException e) {
            return denied();
        }
    }

    public String origin() {
        return "https://" + previewHost;
    }

    /**
     * An empty text/plain body with no status code set.
     */
    public static WebResourceResponse denied() {
        return new WebResourceResponse("text/plain", "UTF-8",
                new ByteArrayInputStream(new byte[0]));
    }

    /**
     * Entries are lower-case, matching the lower-cased text after the last dot in intercept.
     */
    public static final HashSet<String> servableExtensions = new HashSet<>(Arrays.asList(
            "css", "png", "jpg", "jpeg", "gif", "webp",
            "bmp", "ico", "svg", "avif", "woff", "woff2", "ttf", "otf"));
}

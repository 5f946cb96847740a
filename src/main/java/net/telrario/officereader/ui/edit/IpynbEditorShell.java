/*
 * Produces what a web-based notebook editor needs: an HTML shell page carrying a content-security
 * policy and theme attributes, and the concatenated script text read from app assets. create
 * checks the three theme colours and the origin before writing any HTML, and the page loads its
 * only script from editor.js under that origin. script reads two vendor bundles and the editor
 * asset, each under its own byte cap, and joins them with newlines.
 */
package net.telrario.officereader.ui.edit;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.nio.charset.StandardCharsets;

import unnamed.ErrorReporter;

public final class IpynbEditorShell {
    /**
     * Reads the whole asset as UTF-8 and fails with IOException as soon as the total would pass
     * limit bytes; a file of exactly limit bytes is accepted. The check runs before each write, so
     * no more than limit bytes are ever buffered.
     */
    public static String readAsset(Context context, int limit, String name) throws IOException {
        try (InputStream input = context.getAssets().open(name); ByteArrayOutputStream output = new ByteArrayOutputStream()) {
            byte[] bytes = new byte[8192];
            for (int read; (read = input.read(bytes)) != -1; ) {
                if (output.size() + read > limit) throw new IOException("Notebook editor asset unavailable");
                output.write(bytes, 0, read);
            }
            return new String(output.toByteArray(), StandardCharsets.UTF_8);
        }
    }

    /**
     * Accepts only a hash followed by exactly six hex digits, because matches tests the whole
     * string; #AD4218 passes, while #abc or null is reported and rejected with
     * IllegalArgumentException. These values are later written unescaped into CSS and HTML
     * attributes.
     */
    public static void validateColor(String value) { if (value == null || !value.matches("#[0-9A-Fa-f]{6}")) { ErrorReporter.reportError("Invalid notebook editor theme color"); throw new IllegalArgumentException("Invalid notebook editor theme color"); } }

    /**
     * Picks the built-in light or dark palette and delegates, so these values also pass through
     * validateColor.
     */
    public static String create(String origin, boolean dark, String title) {
        String background = dark ? "#16141A" : "#FFFFFF";
        String foreground = dark ? "#EEE8EE" : "#39373B";
        String accent = dark ? "#FFB594" : "#AD4218";
        return create(origin, dark, title, background, foreground, accent);
    }

    public static String create(String origin, boolean dark, String title, String background, String foreground, String accent) {
        validateColor(background); validateColor(foreground); validateColor(accent);
        String source;
        try {
            URI uri = new URI(origin);
            // The origin must be a bare https URL whose host fits the pattern, with no port, user
            // info, query or fragment. A parseable origin that fails this throws
            // IllegalArgumentException to the caller, while a null or unparseable origin is
            // reported and yields null.
            if (!"https".equals(uri.getScheme()) || uri.getHost() == null || uri.getPort() != -1 || uri.getRawUserInfo() != null || uri.getRawQuery() != null || uri.getRawFragment() != null || !uri.getHost().matches("(?:code|ipynb|notebook)-[A-Za-z0-9-]+\\.officereader\\.invalid")) throw new IllegalArgumentException("Invalid notebook editor origin");
            // Rebuilding from scheme and host drops any path, so the policy and the script URL
            // name only the host.
            source = "https://" + uri.getHost();
        } catch (URISyntaxException | NullPointerException e) {
            ErrorReporter.reportError("Invalid notebook editor origin");
            return null;
        }
        StringBuilder html = new StringBuilder();
        html.append("<!doctype html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width,initial-scale=1\">");
        // The policy lets scripts load only from the checked origin, limits images to data URLs,
        // and blocks connections, frames, fonts, objects, form targets and base changes.
        html.append("<meta http-equiv=\"Content-Security-Policy\" content=\"default-src 'none'; script-src ").append(source).append("; style-src 'unsafe-inline'; img-src data:; font-src 'none'; connect-src 'none'; object-src 'none'; frame-src 'none'; base-uri 'none'; form-action 'none'\">");
        html.append("<style>html,body{height:100%;margin:0;overflow:hidden;background:").append(background).append(";color:").append(foreground).append(";color-scheme:").append(dark ? "dark" : "light").append("}</style></head>");
        html.append("<body data-dark=\"").append(dark).append("\" data-background=\"").append(background).append("\" data-foreground=\"").append(foreground).append("\" data-accent=\"").append(accent).append("\" aria-label=\"");
        // Ampersands are replaced first so the entities added by the later replacements are not
        // escaped a second time; the result sits inside a double-quoted attribute.
        String safeTitle = title == null ? "" : title.replace("&", "&amp;").replace("\"", "&quot;").replace("<", "&lt;").replace(">", "&gt;");
        html.append(safeTitle).append("\"><div id=\"ipynb-editor-root\"></div><script src=\"").append(source).append("/editor.js\"></script></body></html>");
        return html.toString();
    }
    /**
     * Each vendor bundle is capped at 128 KiB and the editor script at 192 KiB; any file over its
     * cap makes the whole call fail with IOException.
     */
    public static String script(Context context) throws IOException {
        StringBuilder value = new StringBuilder();
        value.append(readAsset(context, 131072, "ipynb_viewer/js/vendor/marked.min.js")).append('\n');
        value.append(readAsset(context, 131072, "ipynb_viewer/js/vendor/purify.min.js")).append('\n');
        value.append(readAsset(context, 196608, "ipynb-editor.js"));
        return value.toString();
    }
}

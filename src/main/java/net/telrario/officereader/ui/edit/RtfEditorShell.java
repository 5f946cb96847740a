/*
 * Builds the HTML page that hosts the RTF editor in a web view, and reads the editor script from
 * app assets. The short create overload picks a fixed light or dark palette and delegates to the
 * full one. The full overload validates the colors, reduces the origin to a bare https host
 * starting with rtf-, and writes a page that may load script and images only from that host.
 * script reads rtf-editor.js with a 192 KiB cap.
 */
package net.telrario.officereader.ui.edit;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.nio.charset.StandardCharsets;

import unnamed.ErrorReporter2;

public final class RtfEditorShell {

    /**
     * Both fixed palettes are six-digit hex colors that pass validateColor, so this overload can
     * fail only on the origin.
     */
    public static String create(String editorOrigin, boolean nightMode, String label) {
        final String background = nightMode ? "#16141A" : "#FFFFFF";
        final String foreground = nightMode ? "#EEE8EE" : "#39373B";
        final String accent = nightMode ? "#FFB594" : "#AD4218";
        return create(editorOrigin, nightMode, label, background, foreground, accent);
    }

    public static String create(String editorOrigin, boolean nightMode, String label,
                                String background, String foreground, String accent) {
        validateColor(background);
        validateColor(foreground);
        validateColor(accent);
        String canonicalOrigin;
        try {
            URI uri = new URI(editorOrigin);
            if (!"https".equals(uri.getScheme()) || uri.getHost() == null || uri.getPort() != -1
                    || uri.getRawUserInfo() != null || uri.getRawQuery() != null
                    || uri.getRawFragment() != null
                    || !uri.getHost().matches("rtf-[A-Za-z0-9-]+\\.officereader\\.invalid")) {
                throw new IllegalArgumentException("Invalid RTF editor origin");
            }
            canonicalOrigin = "https://" + uri.getHost();
        } catch (URISyntaxException | NullPointerException exception) {
            ErrorReporter2.reportError("Invalid RTF editor origin");
            return null;
        }
        StringBuilder html = new StringBuilder();
        // Here style-src allows only inline styles and the page links no stylesheet, and the
        // canonical origin is also exposed on the body as data-editor-origin. The body fills the
        // viewport with overflow hidden, and zoom is never locked.
        html.append("<!doctype html><html><head><meta charset=\"utf-8\">")
                .append("<meta name=\"viewport\" content=\"width=device-width,initial-scale=1\">")
                .append("<meta http-equiv=\"Content-Security-Policy\" content=\"default-src 'none'; ")
                .append("script-src ").append(canonicalOrigin).append("; ")
                .append("style-src 'unsafe-inline'; img-src ").append(canonicalOrigin)
                .append("; font-src 'none'; connect-src 'none'; object-src 'none'; ")
                .append("frame-src 'none'; base-uri 'none'; form-action 'none'\">")
                .append("<style>html,body{height:100%;margin:0;overflow:hidden;background:")
                .append(background).append(";color:").append(foreground)
                .append(";color-scheme:").append(nightMode ? "dark" : "light")
                .append("}</style></head><body data-dark=\"").append(nightMode)
                .append("\" data-background=\"").append(background)
                .append("\" data-foreground=\"").append(foreground)
                .append("\" data-accent=\"").append(accent)
                .append("\" data-editor-origin=\"").append(canonicalOrigin)
                .append("\" aria-label=\"");
        // Escaping & first keeps the later entities intact; a null label gives an empty
        // aria-label.
        if (label != null) {
            html.append(label.replace("&", "&amp;").replace("\"", "&quot;")
                    .replace("<", "&lt;").replace(">", "&gt;"));
        }
        html.append("\"><div id=\"rtf-editor-root\"></div>")
                .append("<script src=\"").append(canonicalOrigin).append("/editor.js\"></script>")
                .append("</body></html>");
        return html.toString();
    }

    public static String script(Context context) throws IOException {
        try (InputStream input = context.getAssets().open("rtf-editor.js")) {
            ByteArrayOutputStream output = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int count; (count = input.read(buffer)) != -1; ) {
                // An asset larger than 196608 bytes throws IOException before the excess is
                // written; a file of exactly that size is read.
                if (output.size() + count > 192 * 1024) {
                    throw new IOException("RTF editor asset unavailable");
                }
                output.write(buffer, 0, count);
            }
            return new String(output.toByteArray(), StandardCharsets.UTF_8);
        }
    }

    /**
     * Accepts # plus six hex digits in either case, e.g. "#ad4218"; null, "#FFF" or any longer
     * value is reported and throws.
     */
    public static void validateColor(String value) {
        if (value == null || !value.matches("#[0-9A-Fa-f]{6}")) {
            ErrorReporter2.reportError("Invalid RTF editor theme color");
            throw new IllegalArgumentException("Invalid RTF editor theme color");
        }
    }
}

/*
 * Builds the HTML page that hosts the Office editor in a web view, and reads the editor's CSS and
 * script from app assets. The create overloads check the three theme colors and reduce the editor
 * origin to a bare https host. They then write a page whose Content-Security-Policy allows
 * scripts, styles and images only from that host, with the theme values carried on body data
 * attributes. css and script both go through readAsset, which caps an asset at 512 KiB.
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

public final class OfficeEditorShell {

    /**
     * Calls the full overload with preventZoom false, so pinch-zoom stays enabled.
     */
    public static String create(String editorOrigin, boolean nightMode, String label,
                                String backgroundColor, String foregroundColor, String accentColor) {
        return create(editorOrigin, nightMode, label, backgroundColor, foregroundColor, accentColor, false);
    }

    public static String create(String editorOrigin, boolean nightMode, String label,
                                String backgroundColor, String foregroundColor, String accentColor,
                                boolean preventZoom) {
        // Each color must match #RRGGBB, e.g. "#1A2B3C". A mismatch is reported through
        // ErrorReporter2 and throws IllegalArgumentException.
        validateColor(backgroundColor);
        validateColor(foregroundColor);
        validateColor(accentColor);
        String canonicalOrigin;
        try {
            URI uri = new URI(editorOrigin);
            if (!"https".equals(uri.getScheme()) || uri.getHost() == null || uri.getPort() != -1
                    || uri.getRawUserInfo() != null || uri.getRawQuery() != null
                    || uri.getRawFragment() != null
                    || !uri.getHost().matches("office-[A-Za-z0-9-]+\\.officereader\\.invalid")) {
                // This exception is not among those caught below, so a parsable but rejected
                // origin reaches the caller as IllegalArgumentException, while a null or
                // unparsable one yields null.
                throw new IllegalArgumentException("Invalid Office editor origin");
            }
            canonicalOrigin = "https://" + uri.getHost();
        } catch (URISyntaxException | NullPointerException exception) {
            ErrorReporter2.reportError("Invalid Office editor origin");
            return null;
        }
        StringBuilder html = new StringBuilder();
        // The policy starts from default-src 'none' and opens scripts, styles and images only to
        // the canonical origin; style-src also admits 'unsafe-inline' for the page's own style
        // element.
        html.append("<!doctype html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width,initial-scale=1")
                .append(preventZoom ? ",minimum-scale=1,maximum-scale=1,user-scalable=no" : "")
                .append("\"><meta http-equiv=\"Content-Security-Policy\" content=\"default-src 'none'; script-src ")
                .append(canonicalOrigin)
                .append("; style-src ")
                .append(canonicalOrigin)
                .append(" 'unsafe-inline'; img-src ")
                .append(canonicalOrigin)
                .append("; font-src 'none'; connect-src 'none'; object-src 'none'; frame-src 'none'; base-uri 'none'; form-action 'none'\">")
                .append("<link rel=\"stylesheet\" href=\"")
                .append(canonicalOrigin)
                .append("/editor.css\">")
                .append("<style>html,body{background:").append(backgroundColor)
                .append(";color:").append(foregroundColor)
                .append(";color-scheme:").append(nightMode ? "dark" : "light")
                .append("}</style></head><body data-dark=\"").append(nightMode)
                .append("\" data-background=\"").append(backgroundColor)
                .append("\" data-foreground=\"").append(foregroundColor)
                .append("\" data-accent=\"").append(accentColor)
                .append("\" aria-label=\"");
        // & is replaced first so the entities added by the later replacements are not escaped
        // twice; a null label leaves aria-label empty.
        if (label != null) {
            html.append(label.replace("&", "&amp;").replace("\"", "&quot;")
                    .replace("<", "&lt;").replace(">", "&gt;"));
        }
        html.append("\"><div id=\"office-editor-root\"></div>")
                .append("<script src=\"")
                .append(canonicalOrigin)
                .append("/editor.js\"></script></body></html>");
        return html.toString();
    }

    public static String css(Context context) throws IOException {
        return readAsset(context, "editor.css");
    }

    public static String script(Context context) throws IOException {
        return readAsset(context, "editor.js");
    }

    public static String readAsset(Context context, String fileName) throws IOException {
        try (InputStream input = context.getAssets().open("office_editor/".concat(fileName))) {
            ByteArrayOutputStream output = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int count; (count = input.read(buffer)) != -1; ) {
                // The limit is checked before each write, so an asset over 512 KiB throws before
                // the excess is buffered; exactly 524288 bytes is accepted.
                if (output.size() + count > 512 * 1024) {
                    throw new IOException("Office editor asset unavailable");
                }
                output.write(buffer, 0, count);
            }
            return new String(output.toByteArray(), StandardCharsets.UTF_8);
        }
    }

    public static void validateColor(String value) {
        if (value == null || !value.matches("#[0-9A-Fa-f]{6}")) {
            ErrorReporter2.reportError("Invalid Office editor theme color");
            throw new IllegalArgumentException("Invalid Office editor theme color");
        }
    }
}

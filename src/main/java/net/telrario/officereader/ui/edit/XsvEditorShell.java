/*
 * Produces the HTML page that hosts the delimited-value editor and reads its script asset. The
 * create overloads validate three hex colors and an https origin, then build a page whose
 * Content-Security-Policy allows scripts only from that origin plus inline styles, passing the
 * dark flag and colors as body data attributes and loading editor.js from the same origin. script
 * reads the bundled asset into a string, refusing anything above MAX_SCRIPT_BYTES.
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

public final class XsvEditorShell {
    /**
     * 256 KiB, or 262144 bytes.
     */
    static final int MAX_SCRIPT_BYTES = 256 * 1024;

    public static void validateThemeColor(String color) {
        // Requires '#' plus exactly six hex digits, e.g. "#16141A"; three-digit or alpha forms
        // fail. The failure is reported before the exception is thrown.
        if (color == null || !color.matches("#[0-9A-Fa-f]{6}")) {
            ErrorReporter2.fail("Invalid delimited editor theme color");
            throw new IllegalArgumentException("Invalid delimited editor theme color");
        }
    }

    public static String create(String origin, boolean dark, String label) {
        // Default palette picked by dark; every value passes validateThemeColor.
        String background = dark ? "#16141A" : "#FFFFFF";
        String foreground = dark ? "#EEE8EE" : "#3D3A3E";
        String accent = dark ? "#FFB594" : "#AD4218";
        return create(origin, dark, label, background, foreground, accent);
    }

    public static String create(
            String origin, boolean dark, String label, String background, String foreground,
            String accent) {
        validateThemeColor(background);
        validateThemeColor(foreground);
        validateThemeColor(accent);
        String scriptOrigin;
        try {
            URI uri = new URI(origin);
            if (!"https".equals(uri.getScheme()) || uri.getHost() == null
                    || uri.getPort() != -1
                    || uri.getRawUserInfo() != null || uri.getRawQuery() != null
                    || uri.getRawFragment() != null
                    || !uri.getHost().matches("xsv-[A-Za-z0-9-]+\\.officereader\\.invalid")) {
                // Not in the catch list, so a well-formed but rejected origin throws to the
                // caller, whereas bad syntax or a null origin returns null.
                throw new IllegalArgumentException("Invalid delimited editor origin");
            }
            scriptOrigin = "https://" + uri.getHost();
        } catch (URISyntaxException | NullPointerException e) {
            ErrorReporter2.fail("Invalid delimited editor origin");
            return null;
        }
        // Colors are inserted unescaped into the style and attributes; validation above limits
        // them to hex digits.
        StringBuilder html = new StringBuilder("<!doctype html><html><head><meta charset=\"utf-8\">")
                .append("<meta name=\"viewport\" content=\"width=device-width,initial-scale=1\">")
                .append("<meta http-equiv=\"Content-Security-Policy\" content=\"default-src 'none'; ")
                .append("script-src ").append(scriptOrigin).append("; style-src 'unsafe-inline'; ")
                .append("img-src 'none'; font-src 'none'; connect-src 'none'; object-src 'none'; ")
                .append("frame-src 'none'; base-uri 'none'; form-action 'none'\">")
                .append("<style>html,body{height:100%;margin:0;overflow:hidden;background:")
                .append(background).append(";color:").append(foreground)
                .append(";color-scheme:").append(dark ? "dark" : "light").append("}")
                .append("</style></head><body data-dark=\"").append(dark)
                .append("\" data-background=\"").append(background)
                .append("\" data-foreground=\"").append(foreground)
                .append("\" data-accent=\"").append(accent).append("\" aria-label=\"");
        // & is replaced first so the entities added afterwards are not escaped again; a null label
        // gives an empty aria-label.
        html.append((label == null ? "" : label).replace("&", "&amp;").replace("\"", "&quot;")
                        .replace("<", "&lt;").replace(">", "&gt;"))
                .append("\"><div id=\"xsv-editor-root\"></div>")
                .append("<script src=\"").append(scriptOrigin).append("/editor.js\"></script>")
                .append("</body></html>");
        return html.toString();
    }

    public static String script(Context context) throws IOException {
        // Reads in 8 KiB chunks and checks the size before each write, so an oversized asset fails
        // with IOException rather than returning a truncated script.
        try (InputStream input = context.getAssets().open("xsv-editor.js");
             ByteArrayOutputStream output = new ByteArrayOutputStream()) {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = input.read(buffer)) != -1) {
                if (output.size() + read > MAX_SCRIPT_BYTES) {
                    throw new IOException("Delimited editor asset unavailable");
                }
                output.write(buffer, 0, read);
            }
            // Decodes as UTF-8; try-with-resources closes both streams on success and failure.
            return new String(output.toByteArray(), StandardCharsets.UTF_8);
        }
    }
}

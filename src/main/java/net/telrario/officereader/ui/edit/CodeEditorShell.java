/*
 * Builds the HTML page that hosts the code editor and reads its bundled script assets with size
 * limits. create checks the theme colours and accepts only an https editor host of a fixed
 * pattern. It then writes a Content-Security-Policy that allows scripts only from that origin and
 * loads highlight.pack.js and editor.js from there. highlightScript and script return the asset
 * bodies, and readAsset enforces a byte cap on each one.
 */
package net.telrario.officereader.ui.edit;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.nio.charset.StandardCharsets;

import unnamed.AppLogger;

public final class CodeEditorShell {
    /**
     * The per-asset caps are 512 KiB for the highlighter, 192 KiB for the editor script and 32 KiB
     * for each language pack.
     */
    private static final int MAX_HIGHLIGHT_BYTES = 512 * 1024;
    private static final int MAX_CODEMIRROR_BYTES = 192 * 1024;
    private static final int MAX_LANGUAGE_BYTES = 32 * 1024;

    public static String create(String editorOrigin, boolean dark, String title) {
        // Picks the default background, foreground and accent colours from the dark flag.
        return create(editorOrigin, dark, title, dark ? "#141318" : "#ffffff", dark ? "#e7e1e5" : "#444444",
                dark ? "#ffb597" : "#ad4218");
    }

    public static String create(String editorOrigin, boolean dark, String title, String background,
                                String foreground, String accent) {
        return create(editorOrigin, dark, title, background, foreground, accent, false);
    }

    public static String create(String editorOrigin, boolean dark, String title, String background,
                                String foreground, String accent, boolean awaitingContent) {
        checkThemeColor(background);
        checkThemeColor(foreground);
        checkThemeColor(accent);
        final String origin;
        try {
            final URI uri = new URI(editorOrigin);
            // The origin must use https with no port, user info, query or fragment, and a host
            // such as code-a1.officereader.invalid. The IllegalArgumentException thrown here is
            // not caught below and reaches the caller, while a syntax error or a null origin
            // returns null.
            if (!"https".equals(uri.getScheme()) || uri.getHost() == null || uri.getPort() != -1
                    || uri.getRawUserInfo() != null || uri.getRawQuery() != null || uri.getRawFragment() != null
                    || !uri.getHost().matches("code-[A-Za-z0-9-]+\\.officereader\\.invalid")) {
                throw new IllegalArgumentException("Invalid code editor origin");
            }
            origin = "https://" + uri.getHost();
        } catch (URISyntaxException | NullPointerException e) {
            AppLogger.warn("Invalid code editor origin");
            return null;
        }
        StringBuilder html = new StringBuilder();
        // The policy allows scripts only from the origin, inline styles only and same-origin
        // frames. It blocks network requests, images, fonts, objects, base URLs and form posts.
        html.append("<!doctype html><html><head><meta charset=\"utf-8\">")
                .append("<meta name=\"viewport\" content=\"width=device-width,initial-scale=1\">")
                .append("<meta http-equiv=\"Content-Security-Policy\" content=\"default-src 'none'; ")
                .append("script-src ").append(origin).append("; style-src 'unsafe-inline'; ")
                .append("frame-src 'self'; child-src 'self'; img-src 'none'; font-src 'none'; ")
                .append("connect-src 'none'; object-src 'none'; base-uri 'none'; form-action 'none'\">");
        html.append("<style>html,body{height:100%;margin:0;overflow:hidden;background:").append(background)
                .append(";color:").append(foreground).append(";color-scheme:").append(dark ? "dark" : "light")
                .append('}')
                .append("</style></head><body data-dark=\"").append(dark)
                .append("\" data-background=\"").append(background)
                .append("\" data-foreground=\"").append(foreground)
                .append("\" data-accent=\"").append(accent)
                .append("\" aria-label=\"").append(title == null ? "" : title
                        .replace("&", "&amp;").replace("\"", "&quot;").replace("<", "&lt;").replace(">", "&gt;"))
                .append("\"><div id=\"code-editor-root\"")
                .append(awaitingContent ? " data-awaiting-text" : "")
                .append("></div>")
                .append("<script src=\"").append(origin).append("/highlight.pack.js\"></script>")
                .append("<script src=\"").append(origin).append("/editor.js\"></script>")
                .append("</body></html>");
        return html.toString();
    }

    public static String highlightScript(Context context) throws IOException {
        return readAsset(context, MAX_HIGHLIGHT_BYTES, "highlight.pack.js");
    }

    public static String script(Context context) throws IOException {
        final StringBuilder script = new StringBuilder();
        // Each language pack is wrapped in a typeof hljs check so it runs only when the
        // highlighter is defined. The packs are concatenated ahead of code-editor.js.
        for (String language : new String[]{"ada", "lisp", "dart", "haml"}) {
            script.append("if(typeof hljs!=='undefined'){")
                    .append(readAsset(context, MAX_LANGUAGE_BYTES, "languages/" + language + ".min.js"))
                    .append("}\n");
        }
        script.append(readAsset(context, MAX_CODEMIRROR_BYTES, "code-editor.js"));
        return script.toString();
    }

    /**
     * Accepts "#" followed by exactly six hex digits, such as "#ad4218". Anything else, including
     * null or the short form "#fff", is logged and throws IllegalArgumentException.
     */
    public static void checkThemeColor(String color) {
        if (color == null || !color.matches("#[0-9A-Fa-f]{6}")) {
            AppLogger.warn("Invalid code editor theme color");
            throw new IllegalArgumentException("Invalid code editor theme color");
        }
    }

    public static String readAsset(Context context, int maxBytes, String name) throws IOException {
        try (InputStream input = context.getAssets().open(name);
             ByteArrayOutputStream output = new ByteArrayOutputStream()) {
            final byte[] buffer = new byte[8192];
            int count;
            while ((count = input.read(buffer)) != -1) {
                // The cap is checked before each write, so an asset of exactly maxBytes is
                // accepted and one more byte throws. The whole asset is buffered in memory and
                // decoded as UTF-8.
                if (output.size() + count > maxBytes) {
                    throw new IOException("Code editor asset unavailable");
                }
                output.write(buffer, 0, count);
            }
            return new String(output.toByteArray(), StandardCharsets.UTF_8);
        }
    }
}

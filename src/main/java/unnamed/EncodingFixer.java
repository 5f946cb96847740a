/*
 * Escapes &, <, > and " as HTML entities and converts line breaks to LF, then wraps the whole text
 * in one pre element.
 */
package unnamed;

/** Turns a plain-text mail body into HTML: the text escaped inside one pre block. */
public final class EncodingFixer {
    public static String normalize(String text) {
        StringBuilder html = new StringBuilder(text.length() + 32).append("<pre>");
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            switch (c) {
                case '&': html.append("&amp;"); break;
                case '<': html.append("&lt;"); break;
                case '>': html.append("&gt;"); break;
                case '"': html.append("&quot;"); break;
                // A CR followed by LF is dropped, so CRLF becomes one LF, and a lone CR becomes an
                // LF.
                case '\r':
                    if (i + 1 < text.length() && text.charAt(i + 1) == '\n') break;
                    html.append('\n');
                    break;
                default: html.append(c);
            }
        }
        return html.append("</pre>").toString();
    }
}

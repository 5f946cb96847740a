/*
 * Rebuilds a mail's style sheet in one pass over its comment-free text, appending only the parts
 * it keeps to a single output with nothing between rules. Each @import and @media block is handled
 * by a recursive call one level deeper. A null from a nested call drops only that import or block,
 * but a null at the top level stands for the whole sheet.
 */
package unnamed;

import java.net.URI;
import java.util.Map;
import java.util.regex.Matcher;

import net.telrario.officereader.utils.EmailViewerHtmlUtils;

/**
 * Makes a mail's style sheet safe to show: inlines @import rules from the mail's own style parts,
 * keeps @media blocks, drops other at-rules, and passes each rule's declarations through
 * EmailViewerHtmlUtils.sanitizeInlineStyle. Returns null for a sheet that can't be read.
 */
public final class StyleResolver {
    private static final int MAX_DEPTH = 4;
    public final Map<String, InlineResource> inlineResources;
    public final Map<String, String> urlMap;

    public StyleResolver(Map<String, InlineResource> inlineResources, Map<String, String> urlMap) {
        this.inlineResources = inlineResources;
        this.urlMap = urlMap;
    }

    public String resolveStyle(String css, URI base, InlineResource resource, int depth) {
        if (css == null || depth > MAX_DEPTH) {
            return null;
        }
        String text = EmailViewerHtmlUtils.stripCssComments(css);
        if (text == null) {
            return null;
        }
        StringBuilder out = new StringBuilder(text.length());
        int i = 0;
        while (i < text.length()) {
            if (Character.isWhitespace(text.charAt(i))) {
                i++;
                continue;
            }
            if (text.startsWith("@import", i)) {
                // A rule ends at its first ';', and an @import with none makes the whole sheet
                // unreadable.
                int end = text.indexOf(';', i);
                if (end < 0) {
                    return null;
                }
                Matcher m = EmailViewerHtmlUtils.importRulePattern.matcher(text.substring(i, end + 1));
                // The position moves past the rule before it is checked, so a malformed @import is
                // skipped rather than read again.
                i = end + 1;
                if (!m.matches()) {
                    continue;
                }
                // The href comes from the first non-null of groups 1 to 5.
                String href = null;
                for (int g = 1; g <= 5 && href == null; g++) {
                    href = m.group(g);
                }
                InlineResource imported = EmailViewerHtmlUtils.findInlineImage(href, base, inlineResources);
                if (imported == null) {
                    continue;
                }
                // The imported sheet is read against its own resolved URI, so its relative URLs
                // point next to it, not next to the mail.
                String nested = resolveStyle(imported.content,
                        EmailViewerHtmlUtils.resolveStylesheetUri(imported, href, base), imported, depth + 1);
                if (nested == null) {
                    continue;
                }
                // A media list from group 6 wraps the imported rules in an @media block; a media
                // list holding "</" drops the import.
                String media = m.group(6) == null ? "" : m.group(6).trim();
                if (media.contains("</")) {
                    continue;
                }
                out.append(media.isEmpty() ? nested : "@media " + media + "{" + nested + "}");
                continue;
            }
            int open = text.indexOf('{', i);
            // Text left without a '{' is dropped.
            if (open < 0) {
                break;
            }
            // Counts brace depth until the match is found, leaving close one past it. Example:
            // "p{color:red}" gives open 1, close 12, body "color:red" and selector "p".
            int close = open + 1;
            for (int level = 1; close < text.length() && level > 0; close++) {
                char c = text.charAt(close);
                if (c == '{') level++;
                else if (c == '}') level--;
            }
            String selector = text.substring(i, open).trim();
            String body = text.substring(open + 1, Math.max(open + 1, close - 1));
            i = close;
            if (selector.startsWith("@media") && !selector.contains("</")) {
                String inner = resolveStyle(body, base, resource, depth + 1);
                if (inner != null) {
                    out.append(selector).append('{').append(inner).append('}');
                }
            } else if (!selector.startsWith("@") && selector.indexOf('<') < 0) {
                String declarations = EmailViewerHtmlUtils.sanitizeInlineStyle(body, base, urlMap);
                if (declarations != null) {
                    out.append(selector).append('{').append(declarations).append('}');
                }
            }
        }
        return out.toString();
    }
}

/*
 * Turns email HTML into markup a viewer can show. prepareEmlBody parses the message with jsoup and
 * turns linked stylesheets found among the inline resources into style elements. It then strips
 * embedding and active tags, rewrites image sources, background attributes and style attributes
 * through resolveImageSource and sanitizeInlineStyle, and copies the result through a safelist
 * Cleaner. The apply and inject methods splice a night/day style block and script into the head of
 * finished HTML; injectCspAndStyle also adds a Content-Security-Policy whose nonce is stamped onto
 * that script. Several scans check the thread's interrupt flag at positions that are multiples of
 * 8192 and give up by returning null.
 */
package net.telrario.officereader.utils;

import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Pattern;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.nodes.Node;
import org.jsoup.safety.Cleaner;
import org.jsoup.safety.Safelist;
import org.jsoup.select.Elements;
import unnamed.CodeUtils;
import unnamed.EncodingFixer;
import unnamed.ErrorReporter2;
import unnamed.ExceptionFactory;
import unnamed.InlineResource;
import unnamed.MiscUtils;
import unnamed.StringBuilderPool;
import unnamed.StyleResolver;

public final class EmailViewerHtmlUtils {

    /**
     * Matches a whole zoom:1 declaration, bounded by the start of the text or a semicolon on each
     * side, with any case and spacing.
     */
    public static final Pattern zoomOnePattern =
            Pattern.compile("(?i)(?:^|;)\\s*zoom\\s*:\\s*1\\s*(?:;|$)");

    /**
     * Group 1 keeps the leading semicolon (or the empty start), and the lookahead leaves the
     * following semicolon in place, so replacing with "$1" removes only the height:1px declaration
     * itself.
     */
    public static final Pattern hiddenHeightPattern =
            Pattern.compile("(?i)(^|;)\\s*height\\s*:\\s*1px\\s*(?=;|$)");

    public static final Pattern importRulePattern =
            Pattern.compile(
                    "(?is)^@import\\s+(?:url\\(\\s*(?:\"([^\"]*)\"|'([^']*)'|([^\\s)'\";]+))\\s*\\)|\"([^\"]*)\"|'([^']*)')\\s*([^;{}]*);$");

    /**
     * Adds the night/day style block and CSP but no content script, because a null script makes
     * nightModeHeadHtml skip the DOMContentLoaded hook.
     */
    public static String applyEmlNightMode(String html, boolean nightMode, String nightDayStyle) {
        return injectCspAndStyle(html, nightDayStyle, null, nightMode);
    }

    /**
     * Same path as applyMsgReadingStyle: the line-spacing script from HtmlReadingStyle runs once
     * on DOMContentLoaded inside the nonce-tagged script.
     */
    public static String applyEmlReadingStyle(String html, boolean nightMode, String nightDayStyle,
                                              float lineSpacingMultiplier) {
        final String scriptContent = HtmlReadingStyle.lineSpacingScript(lineSpacingMultiplier);
        return injectCspAndStyle(html, nightDayStyle, scriptContent, nightMode);
    }

    public static String applyMsgReadingStyle(String html, boolean nightMode, String nightDayStyle,
                                              float lineSpacingMultiplier) {
        final String scriptContent = HtmlReadingStyle.lineSpacingScript(lineSpacingMultiplier);
        return injectCspAndStyle(html, nightDayStyle, scriptContent, nightMode);
    }

    /**
     * Unlike injectCspAndStyle, no CSP meta and no nonce are added. A null input is treated as
     * empty, which falls through to the last case and yields a fresh document with an empty body.
     */
    public static String applyNightMode(String html, boolean nightMode, String nightDayStyle) {
        String source = html == null ? "" : html;
        final String style = nightModeHeadHtml(nightDayStyle, null, nightMode);
        // First choice: insert the style just before the first closing head tag, matched without
        // regard to case.
        int end = indexOfIgnoreCase(source, "</head>");
        if (end >= 0) {
            return new StringBuilder(source.substring(0, end)).append(style).append(source.substring(end)).toString();
        }

        // Second choice: no head exists, so one is created right after the end of the opening html
        // tag, including any attributes it carries.
        int htmlStart = indexOfIgnoreCase(source, "<html");
        if (htmlStart >= 0) {
            end = source.indexOf('>', htmlStart);
            if (end >= 0) {
                final StringBuilder s = new StringBuilder(source.substring(0, end + 1));
                s.append("<head>").append(style).append("</head>");
                return s.append(source.substring(end + 1)).toString();
            }
        }

        return CodeUtils.concatFive("<!doctype html><html><head>", style, "</head><body>", source, "</body></html>");
    }

    /**
     * Brute-force scan that compares the target at every start position with regionMatches
     * ignoring case. It returns -1 when the target is longer than the source or never occurs.
     */
    private static int indexOfIgnoreCase(String source, String target) {
        for (int i = 0; i + target.length() <= source.length(); i++) {
            if (source.regionMatches(true, i, target, 0, target.length())) {
                return i;
            }
        }
        return -1;
    }

    /**
     * String.replace is literal and case-sensitive and acts on every "<head>" occurrence. A head
     * written as "<HEAD>" or with attributes is left without the viewport and pre-wrap styling.
     */
    public static String applyPlainTextReadability(String html) {
        return html.replace("<head>",
                "<head><meta name=\"viewport\" content=\"width=device-width, initial-scale=1\">"
                        + "<style id=\"email-plain-text-style\">html,body{margin:0;padding:0;"
                        + "-webkit-text-size-adjust:100%;}body{box-sizing:border-box;padding:12px;}"
                        + "pre{margin:0;font-family:sans-serif;font-size:16px;line-height:1.5;"
                        + "white-space:pre-wrap;overflow-wrap:anywhere;}</style>");
    }

    /**
     * Counts every char below 0x20, so tab, CR and LF, as a control char alongside DEL (0x7F).
     * Callers use this to reject URL text that contains line breaks or other invisible separators.
     */
    public static boolean hasControlChars(String value) {
        for (int i = 0; i < value.length(); i++) {
            char ch = value.charAt(i);
            if (ch < 0x20 || ch == 0x7F) {
                return true;
            }
        }
        return false;
    }

    public static String injectCspAndStyle(String html, String nightDayStyle, String scriptContent,
                                           boolean nightMode) {
        // A fresh random nonce per call, so only the script emitted below, which gets this nonce,
        // satisfies the script-src rule of the policy built here.
        String nonce = UUID.randomUUID().toString();
        String csp = CodeUtils.concatThree(
                "<meta http-equiv=\"Content-Security-Policy\" content=\"default-src 'none'; img-src 'self' https: http: data:; style-src 'unsafe-inline'; script-src 'nonce-", nonce, "'; connect-src 'none'; frame-src 'none'; base-uri 'none'; form-action 'none'\">");
        // Every "<script>" in the generated head markup gets the nonce attribute; without it the
        // CSP would block the night-mode toggle.
        String style = nightModeHeadHtml(nightDayStyle, scriptContent, nightMode)
                .replace("<script>", "<script nonce=\"" + nonce + "\">");
        // Insertion depends on a literal lowercase "<head>". Input without that exact tag comes
        // back unchanged, with neither the CSP nor the style.
        return html.replace("<head>",
                "<head>" + new StringBuilder(csp).append(style).toString());
    }

    /**
     * nightDayStyle is written raw into the CSS custom property used as the night background. The
     * script defines setEmailNightMode, exposes it as window.emailSetNightMode so the host can
     * switch modes later, and applies initialNightMode at once by toggling the email-night and
     * email-day classes on the root element.
     */
    public static String nightModeHeadHtml(String nightDayStyle, String contentScriptLine,
                                           boolean initialNightMode) {

        // A null script line yields an empty string; otherwise the line is wrapped in a
        // DOMContentLoaded listener with once:true so it runs a single time after parsing.
        String invokeContentScript = contentScriptLine == null
                ? ""
                : CodeUtils.concatThree("document.addEventListener('DOMContentLoaded',function(){",
                contentScriptLine, "},{once:true});");

        return ExceptionFactory.concatWithBuilder(new StringBuilder(
                "<style id=\"email-night-mode-style\">:root{--email-night-background:")
                .append(nightDayStyle)
                .append(";}html.email-day,html.email-day body{background:#fff!important;color:#202124!important;}")
                .append("html.email-night,html.email-night body{background:var(--email-night-background)!important;color:#f5f5f5!important;}")
                .append("html.email-night body *{color:#f5f5f5!important;-webkit-text-fill-color:#f5f5f5!important;background-color:transparent!important;}")
                .append("html.email-night body a,html.email-night body a *{color:#8ab4f8!important;-webkit-text-fill-color:#8ab4f8!important;}")
                .append("</style><script>function setEmailNightMode(enabled){var root=document.documentElement;root.classList.toggle('email-night',Boolean(enabled));root.classList.toggle('email-day',!enabled);}window.emailSetNightMode=setEmailNightMode;setEmailNightMode(")
                .append(initialNightMode)
                .append(");"), invokeContentScript, "</script>");
    }

    /**
     * Precondition: reference starts with a four-char "cid:" prefix, which is cut off unchecked.
     * Plus signs become %2B first so URLDecoder keeps them instead of turning them into spaces.
     * For example "cid:%3Cimg+1%3E" decodes to "<img+1>" and then loses its brackets, giving
     * "img+1". A malformed percent escape throws, and the catch turns that into null.
     */
    public static String decodeContentId(String reference) {
        try {
            String contentId = URLDecoder.decode(
                    reference.substring(4).replace("+", "%2B"), StandardCharsets.UTF_8.name());
            if (contentId.length() > 1 && contentId.charAt(0) == '<'
                    && contentId.charAt(contentId.length() - 1) == '>') {
                return contentId.substring(1, contentId.length() - 1);
            }
            return contentId;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Looks up a linked stylesheet among the inline resources. A cid reference is tried exactly,
     * then case-insensitively, since content ids can differ in case between the reference and the
     * part header. Any other text is tried as an exact key, then as an http(s) or scheme-less URI
     * resolved against baseUri and normalized.
     */
    public static InlineResource findInlineImage(String source, URI baseUri,
                                                 Map<String, InlineResource> imagesByContentId) {
        if (imagesByContentId == null || source == null || hasControlChars(source)) {
            return null;
        }

        String candidate = source.trim();
        if (candidate.regionMatches(true, 0, "cid:", 0, 4)) {
            String contentId = decodeContentId(candidate);
            if (contentId == null) {
                return null;
            }
            InlineResource exact = imagesByContentId.get(contentId);
            if (exact != null) {
                return exact;
            }
            for (Map.Entry<String, InlineResource> entry : imagesByContentId.entrySet()) {
                if (entry.getKey().equalsIgnoreCase(contentId)) {
                    return entry.getValue();
                }
            }
            return null;
        }

        InlineResource exact = imagesByContentId.get(candidate);
        if (exact != null) {
            return exact;
        }

        try {
            URI uri = URI.create(candidate);
            // Only a scheme-less reference or an http or https one may be resolved and looked up;
            // any other scheme gives null.
            if (uri.getScheme() != null && !isHttpScheme(uri.getScheme())) {
                return null;
            }
            // normalize removes dot segments, so a reference such as "a/../b.css" finds the same
            // key as "b.css" under the same base.
            URI resolved = baseUri == null ? uri : baseUri.resolve(uri);
            return imagesByContentId.get(resolved.normalize().toASCIIString());
        } catch (RuntimeException e) {
            return null;
        }
    }

    /**
     * A null scheme compares unequal to both names, so a relative URI gives false.
     */
    public static boolean isHttpScheme(String scheme) {
        return "http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme);
    }

    public static String stripCssComments(String css) {
        StringBuilder result = new StringBuilder(css.length());
        char quote = 0;
        int i = 0;
        while (i < css.length()) {
            // The check fires when i is a multiple of 8192, including at position 0, so even short
            // input notices a prior interrupt.
            if ((i & 0x1FFF) == 0 && Thread.currentThread().isInterrupted()) {
                ErrorReporter2.warn("Mail rendering cancelled");
                return null;
            }
            char current = css.charAt(i);
            if (quote != 0) {
                result.append(current);
                if (current == quote) {
                    quote = 0;
                }
                i++;
            } else if (current == '\'' || current == '\"') {
                quote = current;
                result.append(current);
                i++;
            } else if (current == '/' && i + 1 < css.length() && css.charAt(i + 1) == '*') {
                int end = css.indexOf("*/", i + 2);
                if (end < 0) {
                    return null;
                }
                i = end + 2;
            } else {
                result.append(current);
                i++;
            }
        }
        if (quote != 0) {
            return null;
        }
        return result.toString();
    }

    /**
     * Returns the value to put in an image slot, or null to drop it. It accepts a cid or mapped
     * address only when the mapped value starts with the eml.invalid https prefix. It also accepts
     * a small data image of an allowed type and an absolute http(s) address. A relative reference
     * with no baseUri has no scheme and therefore yields null.
     */
    public static String resolveImageSource(String source, URI baseUri,
                                            Map<String, String> resolvedResources) {
        if (source == null) {
            return null;
        }
        String candidate = source.trim();
        if (candidate.isEmpty() || hasControlChars(candidate)) {
            return null;
        }
        if (candidate.regionMatches(true, 0, "cid:", 0, 4)) {
            try {
                // Same decoding as decodeContentId, done inline here so the exception path also
                // returns null.
                String contentId = URLDecoder.decode(
                        candidate.substring(4).replace("+", "%2B"), StandardCharsets.UTF_8.name());
                if (contentId.length() > 1 && contentId.charAt(0) == '<'
                        && contentId.charAt(contentId.length() - 1) == '>') {
                    contentId = contentId.substring(1, contentId.length() - 1);
                }
                String cid = resolvedResources == null
                        ? null
                        : resolvedResources.get(contentId);
                if (cid == null && resolvedResources != null) {
                    for (Map.Entry<String, String> entry : resolvedResources.entrySet()) {
                        if (entry.getKey().equalsIgnoreCase(contentId)) {
                            cid = entry.getValue();
                            break;
                        }
                    }
                }
                // Any mapped value that lacks the eml.invalid prefix is refused, so a cid can
                // never be resolved to an arbitrary address.
                return cid != null && cid.startsWith("https://eml.invalid/") ? cid : null;
            } catch (Exception e) {
                return null;
            }
        }
        String resource = resolvedResources == null ? null : resolvedResources.get(candidate);
        if (resource != null && !resource.startsWith("https://eml.invalid/")) {
            resource = null;
        }
        if (resource != null) {
            return resource;
        }
        // A protocol-relative reference is pinned to https before parsing, so "//host/x.png"
        // becomes an absolute https address.
        if (candidate.startsWith("//")) {
            candidate = "https:" + candidate;
        }
        String probe = candidate.toLowerCase(Locale.ROOT);
        // Only base64 data URIs of png, jpeg, gif, webp or bmp images pass through unchanged. The
        // length cap is 5 * 1024 * 1024 = 5,242,880 characters of URI text.
        if ((probe.startsWith("data:image/png;base64,")
                || probe.startsWith("data:image/jpeg;base64,")
                || probe.startsWith("data:image/gif;base64,")
                || probe.startsWith("data:image/webp;base64,")
                || probe.startsWith("data:image/bmp;base64,"))
                && candidate.length() <= 5 * 1024 * 1024) {
            return candidate;
        }
        try {
            URI uri = URI.create(candidate);
            if (!uri.isAbsolute() && baseUri != null) {
                uri = baseUri.resolve(uri);
            }
            // The absolute, ASCII-escaped form is both the lookup key for resolved resources and
            // the value returned when no mapping exists.
            String absolute = uri.toASCIIString();
            resource = resolvedResources == null ? null : resolvedResources.get(absolute);
            if (resource != null && !resource.startsWith("https://eml.invalid/")) {
                resource = null;
            }
            return resource != null ? resource
                    : isHttpScheme(uri.getScheme()) ? absolute : null;
        } catch (RuntimeException e) {
            return null;
        }
    }

    public static String sanitizeInlineStyle(String style, URI baseUri,
                                             Map<String, String> resolvedResources) {
        if (style == null) {
            return null;
        }
        String css = stripCssComments(style);
        if (css == null) {
            return null;
        }

        String lower = css.toLowerCase(Locale.ROOT);
        if (lower.contains("expression") || lower.contains("@import")
                || lower.contains("\\") || lower.contains("<")
                || lower.contains("behavior") || lower.contains("javascript")
                || lower.contains("-moz-binding")) {
            return null;
        }

        // css2 is rebuilt from the text between url() tokens, and "last" marks the end of the text
        // already copied into it.
        StringBuilder css2 = new StringBuilder(css.length());
        char quote = 0;
        int last = 0;
        int i = 0;
        while (i < css.length()) {
            if ((i & 0x1FFF) == 0 && Thread.currentThread().isInterrupted()) {
                ErrorReporter2.warn("Mail rendering cancelled");
                return null;
            }
            char ch = css.charAt(i);
            // Characters inside quoted strings are skipped, so a "url(" that appears only in a
            // string is not rewritten.
            if (quote != 0) {
                if (ch == quote) {
                    quote = 0;
                }
                i++;
                continue;
            }
            if (ch == '\'' || ch == '\"') {
                quote = ch;
                i++;
                continue;
            }
            if (!css.regionMatches(true, i, "url(", 0, 4)) {
                i++;
                continue;
            }
            // A url( directly after a letter, digit, '-' or '_' belongs to a longer identifier
            // such as my-url(, and is skipped.
            if (i > 0) {
                char prev = css.charAt(i - 1);
                if (Character.isLetterOrDigit(prev) || prev == '-' || prev == '_') {
                    i++;
                    continue;
                }
            }

            int start = i + 4;
            while (start < css.length() && Character.isWhitespace(css.charAt(start))) {
                start++;
            }
            if (start == css.length()) {
                return null;
            }

            String source;
            int end;
            char mark = css.charAt(start);
            // A quoted argument must be followed, after optional whitespace, by ')'. Text after
            // the closing quote, or a missing ')', rejects the whole style.
            if (mark == '\'' || mark == '\"') {
                int valueStart = start + 1;
                end = css.indexOf(mark, valueStart);
                if (end < 0) {
                    return null;
                }
                source = css.substring(valueStart, end);
                end++;
                while (end < css.length() && Character.isWhitespace(css.charAt(end))) {
                    end++;
                }
                if (end == css.length() || css.charAt(end) != ')') {
                    return null;
                }
            } else {
                end = css.indexOf(')', start);
                if (end < 0) {
                    return null;
                }
                source = css.substring(start, end).trim();
            }

            String safe = resolveImageSource(source, baseUri, resolvedResources);
            css2.append(css, last, i);
            // An unresolvable reference that is a decodable cid, or a relative path with no scheme
            // and no leading "//", becomes the keyword none so the rest of the declaration
            // survives. Any other unresolvable reference, such as a foreign scheme, rejects the
            // whole style.
            if (safe == null && source != null && !hasControlChars(source)) {
                String candidate = source.trim();
                boolean insertNone;
                if (candidate.regionMatches(true, 0, "cid:", 0, 4)) {
                    insertNone = decodeContentId(candidate) != null;
                } else {
                    try {
                        insertNone = !candidate.startsWith("//")
                                && URI.create(candidate).getScheme() == null;
                    } catch (RuntimeException e) {
                        insertNone = false;
                    }
                }
                if (insertNone) {
                    css2.append("none");
                } else {
                    return null;
                }
            } else if (safe != null && safe.indexOf('\"') < 0 && safe.indexOf('\'') < 0) {
                css2.append("url(\"").append(safe).append("\")");
            } else {
                return null;
            }
            // Parsing resumes after the ')' of this url(), and the next copy into css2 starts from
            // there.
            last = end + 1;
            i = end;
            i++;
        }
        css2.append(css, last, css.length());
        css = css2.toString();

        // When braces exist the text is treated as rules, and the zoom/height rule is applied per
        // block. Example: a block "zoom:1;height:1px;color:red" becomes "zoom:1;;color:red", while
        // a block without zoom:1 keeps its height:1px. Text outside braces, and an unclosed last
        // block, is copied unchanged.
        int bodyStart = css.indexOf('{');
        Pattern zero = hiddenHeightPattern;
        Pattern zNorm = zoomOnePattern;
        if (bodyStart >= 0) {
            StringBuilder sanitized = new StringBuilder(css.length());
            int cursor = 0;
            while (cursor < css.length()) {
                if ((cursor & 0x1FFF) == 0 && Thread.currentThread().isInterrupted()) {
                    ErrorReporter2.warn("Mail rendering cancelled");
                    return null;
                }
                int start = css.indexOf('{', cursor);
                if (start < 0) {
                    sanitized.append(css, cursor, css.length());
                    break;
                }
                int end = css.indexOf('}', start + 1);
                if (end < 0) {
                    sanitized.append(css, cursor, css.length());
                    break;
                }
                sanitized.append(css, cursor, start + 1);
                String body = css.substring(start + 1, end);
                if (zNorm.matcher(body).find()) {
                    body = zero.matcher(body).replaceAll("$1");
                }
                sanitized.append(body).append('}');
                cursor = end + 1;
            }
            return sanitized.toString();
        }

        // Where zoom:1 is set, height:1px declarations are dropped.
        if (zNorm.matcher(css).find()) {
            css = zero.matcher(css).replaceAll("$1");
        }
        return css;
    }

    /**
     * Prefers the resource's own url over the link href as the stylesheet's base for relative
     * imports inside it. A relative or http(s) value is resolved against fallback. A null value,
     * control characters, another scheme or a parse failure all return fallback itself.
     */
    public static URI resolveStylesheetUri(InlineResource resource, String href, URI fallback) {
        String source = resource.url != null ? resource.url : href;
        if (source != null && !hasControlChars(source)) {
            try {
                URI uri = URI.create(source.trim());
                if (uri.getScheme() == null || isHttpScheme(uri.getScheme())) {
                    return fallback == null ? uri : fallback.resolve(uri);
                }
            } catch (RuntimeException e) {
                return fallback;
            }
        }
        return fallback;
    }

    /**
     * Overloads fill in a null base href and then an empty inline-resource map before reaching the
     * full version.
     */
    public static String prepareEmlBody(String html, boolean foldQuotedLines,
                                        Map<String, String> urlMap) {
        return prepareEmlBody(html, foldQuotedLines, urlMap, null);
    }

    public static String prepareEmlBody(String html, boolean foldQuotedLines,
                                        Map<String, String> urlMap, String baseHref) {
        return prepareEmlBody(html, foldQuotedLines, urlMap, baseHref, Collections.<String, InlineResource>emptyMap());
    }

    public static String prepareEmlBody(String html, boolean foldQuotedLines,
                                        Map<String, String> urlMap, String baseHref,
                                        Map<String, InlineResource> inlineImages) {
        // Counting '<' characters is a cheap bound on element count before jsoup builds a tree.
        // More than 20000 gives up with null.
        if (html != null) {
            int tags = 0;
            for (int i = 0; i < html.length(); i++) {
                if ((i & 0x1FFF) == 0 && Thread.currentThread().isInterrupted()) {
                    ErrorReporter2.warn("Mail rendering cancelled");
                    return null;
                }
                if (html.charAt(i) == '<' && ++tags > 20000) {
                    ErrorReporter2.error("Email HTML complexity limit exceeded");
                    return null;
                }
            }
        }
        // With foldQuotedLines the HTML is parsed as given; otherwise it first goes through
        // EncodingFixer.normalize.
        Document source = Jsoup.parse(
                foldQuotedLines
                        ? (html == null ? "" : html)
                        : EncodingFixer.normalize(html == null ? "" : html));
        // A base element in the message wins over the caller's baseHref. Only an http or https
        // base is kept; anything else leaves relative references unresolved.
        Element baseElement = source.selectFirst("base[href]");
        String baseText = baseElement == null ? baseHref : baseElement.attr("href");
        URI baseUri = null;
        if (baseText != null && !baseText.trim().isEmpty()) {
            try {
                baseUri = URI.create(baseText.trim());
                if (!isHttpScheme(baseUri.getScheme())) {
                    baseUri = null;
                }
            } catch (RuntimeException e) {
                baseUri = null;
            }
        }
        // One resolver is shared by linked and embedded sheets, so both see the same inline images
        // and URL map.
        StyleResolver inliner = new StyleResolver(inlineImages, urlMap);
        // Records style elements built from links, matched by identity, so the style pass below
        // does not resolve their already-resolved text a second time.
        Set<Element> formerStyleLinks = MiscUtils.newIdentitySet();
        for (Element link : source.select("link")) {
            // The regex accepts "stylesheet" as a whole space-separated rel token, so "alternate
            // stylesheet" matches and "stylesheets" does not. A type attribute, if present, must
            // be text/css.
            if (link.attr("rel").toLowerCase(Locale.ROOT).matches("(?:.*\\s)?stylesheet(?:\\s.*)?")
                    && (!link.hasAttr("type")
                    || "text/css".equalsIgnoreCase(link.attr("type").trim()))) {
                InlineResource resource = findInlineImage(link.attr("href"), baseUri, inlineImages);
                if (resource != null) {
                    // Passing the resource and a depth of 0 lets the resolver follow imports
                    // relative to the stylesheet's own URI. A null result leaves the link in
                    // place, to be removed with the other link elements below.
                    String sheet = inliner.resolveStyle(resource.content,
                            resolveStylesheetUri(resource, link.attr("href"), baseUri), resource, 0);
                    if (sheet != null) {
                        Element replacement = new Element("style");
                        replacement.text(sheet);
                        if (link.hasAttr("media")) {
                            replacement.attr("media", link.attr("media"));
                        }
                        formerStyleLinks.add(replacement);
                        link.replaceWith(replacement);
                    }
                }
            }
        }

        // This removal runs only after the base element was read and the links were converted,
        // since it deletes every remaining meta, link and base element along with active and
        // embedding content.
        source.select("script,iframe,object,embed,form,input,button,meta,link,base,svg,math,video,audio")
                .remove();

        for (Element image : source.select("img")) {
            // Image sources resolve against urlMap, not inlineImages. An unresolvable source is
            // removed rather than kept, and srcset is always dropped because its candidates are
            // not checked.
            String src = resolveImageSource(image.attr("src"), baseUri, urlMap);
            if (src != null) {
                image.attr("src", src);
            } else {
                image.removeAttr("src");
            }
            image.removeAttr("srcset");
        }

        for (Element background : source.select("[background]")) {
            String src = resolveImageSource(background.attr("background"), baseUri, urlMap);
            if (src != null) {
                background.attr("background", src);
            } else {
                background.removeAttr("background");
            }
        }

        // Every style attribute goes through sanitizeInlineStyle; a null result removes the
        // attribute rather than keeping the unsanitized text.
        for (Element tagged : source.select("[style]")) {
            String style = sanitizeInlineStyle(tagged.attr("style"), baseUri, urlMap);
            if (style != null) {
                tagged.attr("style", style);
            } else {
                tagged.removeAttr("style");
            }
        }

        // data() reads the raw text of the style element. Sheets converted from links keep their
        // resolved text, while original style blocks are resolved against baseUri with no owning
        // resource. Any block the resolver refuses is deleted.
        for (Element e : source.select("style")) {
            String sheet;
            if (formerStyleLinks.contains(e)) {
                StringBuilder text = StringBuilderPool.borrowBuilder();
                text.append(e.data());
                sheet = StringBuilderPool.releaseBuilder(text);
            } else {
                StringBuilder text = StringBuilderPool.borrowBuilder();
                text.append(e.data());
                sheet = inliner.resolveStyle(StringBuilderPool.releaseBuilder(text), baseUri, null, 0);
            }
            if (sheet != null) {
                e.text(sheet);
            } else {
                e.remove();
            }
        }
        // Move every style element to the start of the body, which is the part the cleaner copies.
        Elements messageStyles = source.select("style");
        // Walking backwards while inserting each at index 0 keeps document order: for styles A
        // then B, B is placed first and A then goes in front of it, giving A, B.
        for (int i = messageStyles.size() - 1; i >= 0; i--) {
            Element wrapper = source.body();
            Node[] nodes = new Node[1];
            (nodes[0] = messageStyles.get(i)).remove();
            wrapper.insertChildren(0, nodes);
        }

        // Only these structural and text tags survive, and class, id, dir and style are allowed on
        // every one of them.
        Safelist builder = new Safelist();
        builder.addTags("a", "b", "blockquote", "br", "caption", "cite", "code", "col", "colgroup", "dd", "div", "dl",
                "dt", "em", "h1", "h2", "h3", "h4", "h5", "h6", "i", "img", "li", "ol", "p", "pre", "q", "small",
                "span", "strike", "strong", "sub", "sup", "table", "tbody", "td", "tfoot", "th", "thead", "tr",
                "u", "ul");
        builder.addAttributes("a", "href", "title");
        builder.addAttributes("blockquote", "cite");
        builder.addAttributes("col", "span", "width");
        builder.addAttributes("colgroup", "span", "width");
        builder.addAttributes("img", "align", "alt", "height", "src", "title", "width");
        builder.addAttributes("ol", "start", "type");
        builder.addAttributes("q", "cite");
        builder.addAttributes("table", "summary", "width");
        builder.addAttributes("td", "abbr", "axis", "colspan", "rowspan", "width");
        builder.addAttributes("th", "abbr", "axis", "colspan", "rowspan", "scope", "width");
        builder.addAttributes("ul", "type");
        // addProtocols adds to what is already allowed, so with the second call below, link hrefs
        // allow ftp, http, https, mailto and tel, and image sources allow http, https and data.
        builder.addProtocols("a", "href", "ftp", "http", "https", "mailto");
        builder.addProtocols("blockquote", "cite", "http", "https");
        builder.addProtocols("cite", "cite", "http", "https");
        builder.addProtocols("img", "src", "http", "https");
        builder.addProtocols("q", "cite", "http", "https");
        builder.addTags("style");
        builder.addAttributes(":all", "style", "class", "id", "dir");
        builder.addAttributes("style", "media", "type");
        builder.addAttributes("body", "background");
        builder.addAttributes("table", "background");
        builder.addAttributes("td", "background");
        builder.addAttributes("th", "background");
        builder.addProtocols("a", "href", "http", "https", "mailto", "tel");
        builder.addProtocols("img", "src", "http", "https", "data");
        builder.addProtocols("body", "background", "http", "https", "data");
        builder.addProtocols("table", "background", "http", "https", "data");
        builder.addProtocols("td", "background", "http", "https", "data");
        builder.addProtocols("th", "background", "http", "https", "data");
        Cleaner cleaner = new Cleaner(builder);
        Document output = cleaner.clean(source);
        // Pretty printing is off so the cleaner's output keeps the message's own whitespace, which
        // matters inside pre blocks.
        output.outputSettings().prettyPrint(false);
        return output.outerHtml();
    }
}

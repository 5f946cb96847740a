package unnamed;

/** Attribute helpers for HTML nodes: legacy attribute names, attribute lookup and attribute selector matching. */
public abstract class HtmlAttributeUtil {

    /**
     * Entries are in ascending alphabetical order.
     */
    public static final String[] ATTRIBUTE_NAMES = {
            "accept",
            "accept-charset",
            "align",
            "alink",
            "axis",
            "bgcolor",
            "charset",
            "checked",
            "clear",
            "codetype",
            "color",
            "compact",
            "declare",
            "defer",
            "dir",
            "direction",
            "disabled",
            "enctype",
            "face",
            "frame",
            "hreflang",
            "http-equiv",
            "lang",
            "language",
            "link",
            "media",
            "method",
            "multiple",
            "nohref",
            "noresize",
            "noshade",
            "nowrap",
            "readonly",
            "rel",
            "rev",
            "rules",
            "scope",
            "scrolling",
            "selected",
            "shape",
            "target",
            "text",
            "type",
            "valign",
            "valuetype",
            "vlink"
    };

    /**
     * Per-thread context; isHtmlElement uses its document only when context.node is the same
     * element instance.
     */
    public static final ThreadLocal<ThreadContext> threadLocalRef =
            new ThreadLocal<>();

    /**
     * Returns the value of the named attribute. For a key starting with {@code abs:} whose value is missing or
     * empty, the value of the key without that prefix is resolved against the node's base URI and returned when
     * the result is not empty.
     */
    public static String attrWithAbsUrl(HtmlNode element, String attributeKey, boolean asXml) {
        String attributeValue = getAttrValue(element, attributeKey, asXml);
        // The fallback runs only for a null or empty direct value, e.g. "abs:href" reads "href"
        // and resolves it against baseUri().
        if (attributeKey.startsWith("abs:") && (attributeValue == null || attributeValue.isEmpty())) {
            String relativeValue = getAttrValue(element, attributeKey.substring(4), asXml);
            if (relativeValue != null) {
                String absUrlValue = StringBuilderPool.resolve(element.baseUri(), relativeValue);
                // An empty resolved URL falls back to the direct value, which may be null or
                // empty.
                if (!absUrlValue.isEmpty()) {
                    return absUrlValue;
                }
            }
        }
        return attributeValue;
    }

    /**
     * Whether {@code node} is an element in the XHTML namespace whose document (taken from the per-thread
     * context when it belongs to {@code element}) is missing or uses the HTML builder.
     */
    public static boolean isHtmlElement(HtmlNode element, HtmlNode node) {
        if (!(node instanceof ElementBase && ((ElementBase) node).tag.namespace.equals("http://www.w3.org/1999/xhtml"))) {
            return false; // not an HTML-namespace element
        }
        ThreadContext context = threadLocalRef.get();
        HtmlDocument containingDocument = (context != null && context.node == element) ? context.document : element.ownerDocument();
        if (containingDocument == null) {
            // An element with no owning document counts as HTML.
            return true; // no document context
        }
        return containingDocument.parser.builder instanceof HtmlBuilder;
    }

    /**
     * Matching core for attribute selectors: {@code found}/{@code expected} are the stored and selector
     * values; with {@code asXml} both are lower-cased before comparing.
     */
    public static boolean matchesAttribute(int op, String found, String expected, boolean asXml) {
        // Op 2 is the negation of op 1 with the same arguments, so a null found value yields true.
        if (op == 2) {
            return !matchesAttribute(1, found, expected, asXml);
        }
        if (found == null) {
            return false;
        }
        if (asXml) {
            found = CaseFolding.lowerCase(found);
            expected = CaseFolding.lowerCase(expected);
        }
        switch (EnumOrdinals.ordinal(op)) {
            case 0:
                return found.equals(expected);
            case 3:
                // An empty expected value never matches for the suffix, prefix or substring tests.
                return !expected.isEmpty() && found.endsWith(expected);
            case 2:
                return !expected.isEmpty() && found.startsWith(expected);
            case 4:
                return !expected.isEmpty() && found.contains(expected);
            case 5:
                return containsWord(1, found, expected);
            case 6:
                // Exact value or value plus hyphen: "en" matches "en" and "en-US" but not
                // "english".
                return found.equals(expected) || found.startsWith(expected + "-");
            default:
                ErrorReporter2.illegalArgument("Unknown attribute operator: ".concat(StringIndexHelper.nameOf(op)));
                return false;
        }
    }

    /** Region match comparing case-folded chars of {@code phrase} with {@code text} from {@code start}. */
    public static boolean regionMatchesIgnoreCase(int start, String text, String phrase) {
        for (int i = 0; i < phrase.length(); i++) {
            // Precondition: start + phrase.length() must not exceed text.length(), or charAt
            // throws.
            if (CaseFolding.fold(text.charAt(start + i)) != CaseFolding.fold(phrase.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    /**
     * Whether {@code expected} occurs in {@code found} as a whole whitespace-separated word. {@code op} 1
     * compares case-sensitively, 3 ignoring case and 2 by case-folded chars; other values compare words
     * case-sensitively but fold case when both strings have the same length. Empty words never match.
     */
    public static boolean containsWord(int op, String found, String expected) {
        int foundLen = found.length();
        int wordLen = expected.length();
        if (wordLen == 0 || foundLen < wordLen) {
            return false; // can't be an empty or too-long String
        }
        // With equal lengths, found can only match as one whole word, so any whitespace in
        // expected rules it out.
        if (foundLen == wordLen) { // full string to check
            for (int i = 0; i < wordLen; i++) {
                if (StringBuilderPool.isWhitespace(expected.charAt(i))) { // a word contains no whitespace
                    return false;
                }
            }
            if (op == 1) {
                return expected.equals(found);
            }
            if (op == 3) {
                return expected.equalsIgnoreCase(found);
            }
            return regionMatchesIgnoreCase(0, found, expected);
        }
        boolean caseInsensitive = op == 3;
        // E.g. found "a bb c", expected "bb": "a" is skipped for its length and "bb" at index 2
        // matches.
        for (int scan = 0; scan < foundLen; ) {
            // scan to next word start
            while (scan < foundLen && StringBuilderPool.isWhitespace(found.charAt(scan))) {
                scan++;
            }
            if (scan == foundLen) {
                return false;
            }
            int wordStart = scan;
            // scan through word
            while (scan < foundLen && !StringBuilderPool.isWhitespace(found.charAt(scan))) {
                scan++;
            }
            boolean wordMatches;
            // Words of another length never match, so "ab" is not found inside "abc".
            if (scan - wordStart == wordLen) { // word of the same length
                wordMatches = op == 2
                        ? regionMatchesIgnoreCase(wordStart, found, expected)
                        : found.regionMatches(caseInsensitive, wordStart, expected, 0, wordLen);
            } else {
                wordMatches = false;
            }
            if (wordMatches) {
                return true;
            }
        }
        return false;
    }

    /**
     * Value of the attribute named {@code key}, or null; with {@code asXml}, attributes without a prefix
     * match the key ignoring case.
     */
    public static String getAttrValue(HtmlNode node, String key, boolean asXml) {
        // Returns early so that empty nodes never build an iterator.
        if (node.attributesSize() == 0) {
            return null;
        }
        AttributeList attributes = node.attributes();
        AttributeIterator onAttributeUpdated = new AttributeIterator(attributes);
        while(onAttributeUpdated.hasNext()) {
            AttributeEntry attribute = (AttributeEntry)onAttributeUpdated.next();
            // Prefixed attributes always compare exactly, even with asXml.
            boolean matched = asXml && attribute.prefix().isEmpty() ? CaseFolding.equalsIgnoreCase(attribute.key, key) : attribute.key.equals(key);
            if (matched) {
                // The first matching attribute wins; later duplicates are never reached.
                return AttributeList.nonNull(attribute.value);
            }
        }
        return null;
    }

}

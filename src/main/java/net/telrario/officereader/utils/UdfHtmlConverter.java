// Turns the element tree of a UYAP UDF template into preview HTML: paragraphs, text runs over the
// shared content text, tables, images, headers, footers and page breaks, with the named styles applied.
package net.telrario.officereader.utils;

import java.util.BitSet;
import java.util.HashMap;

import net.telrario.office.fc.dom4j.Element;

/**
 * A converter serves one document. The constructor indexes the content text and gathers the named
 * styles. convertElement then appends to html, counts paragraphs, tables and images, and marks in
 * consumed the code points that runs have taken.
 */
public final class UdfHtmlConverter {
    public final String text;
    /** The char offset of each code point of text, and text's length at the end. */
    public final int[] offsets;
    /** The code points that some run has shown. */
    public final BitSet consumed = new BitSet();
    public final StringBuilder html = new StringBuilder();
    public final HashMap<String, HashMap<String, String>> namedStyles = new HashMap<>();
    public int paragraphs;
    public int tables;
    public int images;

    public UdfHtmlConverter(String text, Element styles) {
        this.text = text == null ? "" : text;
        // For text "aé😀" there are 3 code points, and offsets becomes [0,1,2,4] because the emoji
        // takes two chars. Slicing from offsets[i] to offsets[i+n] therefore always cuts on whole
        // code points.
        int count = this.text.codePointCount(0, this.text.length());
        offsets = new int[count + 1];
        for (int i = 0, offset = 0; i < count; i++) {
            offsets[i] = offset;
            offset = this.text.offsetByCodePoints(offset, 1);
        }
        offsets[count] = this.text.length();
        if (styles != null) {
            for (Element style : styles.elements()) {
                String name = style.attributeValue("name");
                // A style without a name is skipped. A later style with the same name replaces an
                // earlier one.
                if (name != null) namedStyles.put(name, attributesOf(style));
            }
        }
    }

    public void append(String value) {
        html.append(value);
    }

    /** Converts element's children; inherited holds the style attributes of the enclosing elements. */
    public void convertElement(Element element, HashMap<String, String> inherited, int depth) {
        UdfDocumentReader.checkCancelled();
        // Nesting beyond 64 levels ends the read with unsupported_structure instead of recursing
        // further. sneakyThrow lets the exception leave a method that has no throws clause.
        if (depth > 64) throw sneakyThrow(new UdfDocumentReader.UdfReadException("unsupported_structure"));
        for (Element child : element.elements()) {
            // Precedence from lowest to highest is: inherited attributes, then the named style
            // given by style (or by resolver when style is absent), then the element's own
            // attributes. Each child gets its own copy, so siblings never see each other's styles.
            HashMap<String, String> style = new HashMap<>(inherited);
            String named = child.attributeValue("style") != null ? child.attributeValue("style") : child.attributeValue("resolver");
            if (named != null && namedStyles.containsKey(named)) style.putAll(namedStyles.get(named));
            style.putAll(attributesOf(child));
            switch (child.getName()) {
                case "paragraph":
                    paragraphs++;
                    wrap(child, style, depth, "<p style=\"" + UdfDocumentReader.buildCssStyle(style, true) + "\">", "</p>");
                    break;
                case "content":
                case "field":
                case "space":
                    String run = takeText(child);
                    // The run text is HTML-escaped. Spans get buildCssStyle with false, while
                    // paragraphs use true.
                    append("<span style=\"" + UdfDocumentReader.buildCssStyle(style, false) + "\">" + escape(run) + "</span>");
                    break;
                case "image":
                    images++;
                    // The range is still taken so that the image's code points count as consumed,
                    // even though the text is dropped. The same holds for page breaks.
                    takeText(child);
                    String data = child.attributeValue("imageData");
                    // Only plain base64 reaches the page, which loads nothing but data: images.
                    if (data != null && data.matches("[A-Za-z0-9+/=\\s]+")) {
                        // Whitespace is stripped from the data. The MIME type is always image/png,
                        // whatever the data holds.
                        append("<img alt=\"\" src=\"data:image/png;base64," + data.replaceAll("\\s", "") + "\">");
                    }
                    break;
                case "table":
                    tables++;
                    wrap(child, style, depth, "<table>", "</table>");
                    break;
                case "row":
                    wrap(child, style, depth, "<tr>", "</tr>");
                    break;
                case "cell":
                    wrap(child, style, depth, "<td>", "</td>");
                    break;
                case "header":
                    wrap(child, style, depth, "<header>", "</header>");
                    break;
                case "footer":
                    wrap(child, style, depth, "<footer>", "</footer>");
                    break;
                case "page-break":
                    takeText(child);
                    append("<hr>");
                    break;
                default:
                    // An unknown element adds no markup, but its children are still converted one
                    // level deeper, with its style passed down.
                    convertElement(child, style, depth + 1);
                    break;
            }
        }
    }

    private void wrap(Element element, HashMap<String, String> style, int depth, String open, String close) {
        append(open);
        convertElement(element, style, depth + 1);
        append(close);
    }

    /** The run's text by its code-point range (startOffset, length), which must lie inside the content. */
    private String takeText(Element run) {
        String start = run.attributeValue("startOffset");
        String length = run.attributeValue("length");
        if (start == null || length == null) return "";
        int from = UdfDocumentReader.parseUnsignedInt(start);
        int count = UdfDocumentReader.parseUnsignedInt(length);
        // With 5 code points, offsets.length is 6. So startOffset 3 with length 2 passes (3+2 is
        // not above 5), and startOffset 4 with length 2 fails. The long cast stops a huge from
        // plus count from overflowing past the check.
        if ((long) from + count > offsets.length - 1) {
            throw sneakyThrow(new UdfDocumentReader.UdfReadException("invalid_geometry"));
        }
        // Overlapping runs simply set the same bits again.
        consumed.set(from, from + count);
        return text.substring(offsets[from], offsets[from + count]);
    }

    private static HashMap<String, String> attributesOf(Element element) {
        HashMap<String, String> attributes = new HashMap<>();
        for (int i = 0; i < element.attributeCount(); i++) {
            String name = element.attribute(i).getName();
            // Range and image payload attributes are left out so they never become style
            // attributes.
            if (!name.equals("startOffset") && !name.equals("length") && !name.equals("imageData")) {
                attributes.put(name, element.attribute(i).getValue());
            }
        }
        return attributes;
    }

    /**
     * & is replaced first, so the entities added by the later replacements are not escaped a
     * second time.
     */
    private static String escape(String value) {
        return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                .replace("\"", "&quot;").replace("'", "&#39;");
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased, so the given Throwable is thrown unchanged. The
        // RuntimeException return type only lets callers write throw sneakyThrow(...).
        throw (T) thrown;
    }
}

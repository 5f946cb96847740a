/*
 * Parses HTML or XHTML source with position tracking. It records the source span of each innermost
 * block element under an id, and builds a display copy of the body that carries those ids as
 * attributes and has script-like elements and event attributes removed. For an edit, patch checks
 * one block's new HTML, serialises it and re-parses the spliced source; commit then swaps in that
 * re-parsed state. Each patch holds the version it was made at and commit raises the version, so
 * patches must be made and committed one at a time.
 */
package net.telrario.officereader.ui.edit;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;

import org.jsoup.nodes.Attribute;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.nodes.Node;
import org.jsoup.nodes.Range;
import org.jsoup.nodes.TextNode;
import org.jsoup.parser.Parser;

/* The HTML editor's model: the text blocks of a document with their places in the source, and patches that replace one block. */
public final class HtmlRichDocument {
    /**
     * Carries a block id in the display HTML so that an edited block can be matched to its source
     * span; patch strips it again.
     */
    public static final String BLOCK_ATTRIBUTE = "data-block-id";
    /**
     * A div holding a p is not a block itself; hasBlockInside passes over it and only the
     * innermost element counts.
     */
    public static final HashSet<String> blockTags = new HashSet<>(Arrays.asList(
            "p", "h1", "h2", "h3", "h4", "h5", "h6", "li", "dt", "dd", "td", "th", "pre", "blockquote",
            "div", "address", "caption", "figcaption"));
    /**
     * Any of these inside a candidate also keeps it from being a block, so a td holding a ul is
     * skipped.
     */
    public static final HashSet<String> containerTags = new HashSet<>(Arrays.asList(
            "table", "thead", "tbody", "tfoot", "tr", "ul", "ol", "dl", "section", "article", "header",
            "footer", "nav", "aside", "figure", "form", "main", "hr"));
    /**
     * The only elements patch allows inside an edited block; any other descendant makes it refuse
     * the edit.
     */
    public static final HashSet<String> inlineTags = new HashSet<>(Arrays.asList(
            "b", "strong", "i", "em", "u", "s", "strike", "span", "font", "br", "a", "sub", "sup",
            "code", "mark", "small", "big"));

    public String source;
    public final boolean xhtml;
    /**
     * Counts commits; commit accepts a patch only at the version it was made at.
     */
    public int version;
    /**
     * Block id to {start of start tag, end of end tag} offsets in source, kept in document order,
     * so the ids run b0, b1, and so on in element order.
     */
    private final LinkedHashMap<String, int[]> blocks = new LinkedHashMap<>();
    /**
     * The parent tag name of each block, used as the parsing context for its edited HTML.
     */
    private final LinkedHashMap<String, String> parentTags = new LinkedHashMap<>();
    private String displayHtml;

    private HtmlRichDocument(String source, boolean xhtml) {
        this.source = source;
        this.xhtml = xhtml;
    }

    /** Blocks are the innermost block elements with an explicit end tag; each gets the id "b" + its index. */
    public static HtmlRichDocument parse(String source, boolean xhtml) {
        HtmlRichDocument document = new HtmlRichDocument(source == null ? "" : source, xhtml);
        // Position tracking gives each element offsets into the source string, and the block spans
        // are taken from these.
        Parser parser = (xhtml ? Parser.xmlParser() : Parser.htmlParser()).setTrackPosition(true);
        Document parsed = parser.parseInput(document.source, "");
        // The XML parser builds no implied body, so an XHTML file without one is scanned as a
        // whole.
        Element body = xhtml ? parsed.selectFirst("body") : parsed.body();
        if (body == null) {
            body = parsed;
        }
        for (Element element : body.getAllElements()) {
            String tag = element.normalName();
            Range start = element.sourceRange();
            Range end = element.endSourceRange();
            // An untracked or empty end range counts as no written end tag; such an element cannot
            // be cut out by offsets, so it is skipped.
            if (element == body || !blockTags.contains(tag) || !start.isTracked() || !end.isTracked()
                    || end.startPos() >= end.endPos() || hasBlockInside(element)) {
                continue;
            }
            String id = "b" + document.blocks.size();
            // The span runs from the element's '<' to the end of its end tag: "<p>Hi</p>" starting
            // at offset 10 gives {10, 19}.
            document.blocks.put(id, new int[]{start.startPos(), end.endPos()});
            Element parent = element.parent();
            document.parentTags.put(id, parent == null ? "body" : parent.normalName());
            element.attr(BLOCK_ATTRIBUTE, id);
        }
        // This second pass changes only the display tree; the source text is left as it is.
        for (Element element : body.getAllElements()) {
            if (Arrays.asList("script", "iframe", "frame", "frameset", "object", "embed").contains(element.normalName())) {
                element.remove();
                continue;
            }
            // Iterates over a copy because removeAttr changes the attribute list.
            for (Attribute attribute : new ArrayList<>(element.attributes().asList())) {
                if (attribute.getKey().toLowerCase(Locale.ROOT).startsWith("on")
                        || attribute.getValue().trim().toLowerCase(Locale.ROOT).startsWith("javascript:")) {
                    element.removeAttr(attribute.getKey());
                }
            }
        }
        StringBuilder html = new StringBuilder();
        // Head style elements go before the body so that the document's own styling applies in the
        // editor.
        for (Element style : parsed.select("head style")) {
            html.append(style.outerHtml());
        }
        // Without pretty printing the body keeps its own whitespace.
        parsed.outputSettings().prettyPrint(false);
        document.displayHtml = html.append(body.html()).toString();
        return document;
    }

    /**
     * getAllElements includes the element itself, hence the identity check.
     */
    private static boolean hasBlockInside(Element element) {
        for (Element inner : element.getAllElements()) {
            if (inner != element && (blockTags.contains(inner.normalName())
                    || containerTags.contains(inner.normalName()))) {
                return true;
            }
        }
        return false;
    }

    public int getBlockCount() {
        return blocks.size();
    }

    public String getDisplayHtml() {
        return displayHtml;
    }

    public static byte[] toBytes(String text) {
        return text == null ? new byte[0] : text.getBytes(StandardCharsets.UTF_8);
    }

    /**
     * Builds the source text for one block from the block's edited HTML, without changing the
     * document. The HTML must be one element of the block's tag holding only inline elements and
     * no event attributes; the editor's block id is dropped.
     */
    public Patch patch(String blockId, String html) {
        int[] range = blocks.get(blockId);
        if (range == null || html == null) {
            throw unsafeEditError();
        }
        // The tag is read from the source at the span start, so the edited HTML must keep the tag
        // that is written there.
        String tag = tagAt(range[0]);
        // The parent's context matters for table cells: a td parsed in body context loses its
        // tags, because the HTML parser ignores a td start tag outside a table.
        List<Node> nodes = Parser.parseFragment(html, new Element(parentTags.get(blockId)), "");
        Element block = null;
        // One element is accepted, with blank text around it; a second element, a comment or any
        // other text throws.
        for (Node node : nodes) {
            if (node instanceof Element && block == null) {
                block = (Element) node;
            } else if (!(node instanceof TextNode) || !((TextNode) node).isBlank()) {
                throw unsafeEditError();
            }
        }
        if (block == null || !block.normalName().equals(tag)) {
            throw unsafeEditError();
        }
        block.removeAttr(BLOCK_ATTRIBUTE);
        for (Element element : block.getAllElements()) {
            if (element != block && !inlineTags.contains(element.normalName())) {
                throw unsafeEditError();
            }
            // These attribute checks cover the block element itself as well as its descendants.
            for (Attribute attribute : element.attributes()) {
                String value = attribute.getValue().trim().toLowerCase(Locale.ROOT);
                if (attribute.getKey().toLowerCase(Locale.ROOT).startsWith("on") || value.startsWith("javascript:")) {
                    throw unsafeEditError();
                }
            }
        }
        // Moving the block into a document with these settings makes outerHtml follow them: XML
        // syntax for XHTML and no added whitespace.
        Document holder = new Document("");
        holder.outputSettings().prettyPrint(false)
                .syntax(xhtml ? Document.OutputSettings.Syntax.xml : Document.OutputSettings.Syntax.html);
        holder.appendChild(block);
        String replacement = block.outerHtml();
        // Parsed here, so that a patch that would change the block structure is refused before the
        // caller applies it anywhere, and commit cannot fail on content.
        HtmlRichDocument updated = parse(source.substring(0, range[0]) + replacement + source.substring(range[1]), xhtml);
        // A different block count means the spliced source no longer parses into the same blocks.
        if (updated.blocks.size() != blocks.size()) {
            throw unsafeEditError();
        }
        // The span is the one from before the edit; a caller holding its own copy of the text
        // replaces [start, end) with replacement.
        return new Patch(this, blockId, range[0], range[1], replacement, updated);
    }

    /**
     * Reads the name after '<' (letters, digits and ':') up to the first other character,
     * lowercased; "<H2 id=x>" gives "h2".
     */
    private String tagAt(int start) {
        int end = start + 1;
        while (end < source.length() && (Character.isLetterOrDigit(source.charAt(end)) || source.charAt(end) == ':')) {
            end++;
        }
        return source.substring(start + 1, end).toLowerCase(Locale.ROOT);
    }

    /** Applies a patch made at the current version. */
    public void commit(Patch patch) {
        // Patches from another document or an earlier version are refused, because a commit can
        // shift the offsets of the blocks that follow.
        if (patch == null || patch.document != this || patch.version != version) {
            throw unsafeEditError();
        }
        HtmlRichDocument replacement = patch.updated;
        source = replacement.source;
        blocks.clear();
        blocks.putAll(replacement.blocks);
        parentTags.clear();
        parentTags.putAll(replacement.parentTags);
        displayHtml = replacement.displayHtml;
        version++;
    }

    /**
     * Returned rather than thrown, so callers write "throw unsafeEditError()".
     */
    public static IllegalArgumentException unsafeEditError() {
        return new IllegalArgumentException("HTML content is not safely editable");
    }

    /** A replacement of the source range [start, end) made at one version of the document. */
    public static final class Patch {
        public final HtmlRichDocument document;
        public final int version;
        public final String blockId;
        public final int start;
        public final int end;
        public final String replacement;
        /**
         * The whole re-parsed document after the splice; commit copies its state.
         */
        final HtmlRichDocument updated;

        Patch(HtmlRichDocument document, String blockId, int start, int end, String replacement,
                HtmlRichDocument updated) {
            this.document = document;
            // Taken from the document when the patch is made; commit compares it.
            this.version = document.version;
            this.blockId = blockId;
            this.start = start;
            this.end = end;
            this.replacement = replacement;
            this.updated = updated;
        }
    }
}

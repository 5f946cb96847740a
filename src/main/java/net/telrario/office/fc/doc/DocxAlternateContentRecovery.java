/*
 * Replays a DOCX main part through a SAX handler that rebuilds its XML text in a bounded character
 * buffer. When an mc:AlternateContent sits directly under body, a paragraph or a run, and its
 * Choice contains an unbound prefix, the wrapper and the Choice are dropped and only the
 * Fallback's children are kept. The parser drives startPrefixMapping, startElement, characters and
 * endElement. The bindings, path and ignorable stacks are kept in step with element depth, and
 * declarations holds the prefixes announced for the next start tag. project runs the parse and
 * returns the handler only if a replacement happened and nothing forced refusal; open then hands
 * out the rebuilt text.
 */
package net.telrario.office.fc.doc;

import java.io.BufferedInputStream;
import java.io.CharArrayReader;
import java.io.CharArrayWriter;
import java.io.InputStream;
import java.io.Reader;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import javax.xml.XMLConstants;

import net.telrario.office.fc.dom4j.io.SAXReader;
import org.apache.poi.openxml4j.opc.PackagePart;
import net.telrario.office.util.DocumentReadMemoryGuard;

import org.apache.xmlbeans.impl.common.XMLChar;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Re-serializes a DOCX main part, replacing a single mc:AlternateContent whose vendor
 * choice uses undeclared prefixes with the contents of its plain-text fallback.
 */
final class DocxAlternateContentRecovery extends DefaultHandler {
    private static final String MC = "http://schemas.openxmlformats.org/markup-compatibility/2006";
    private static final String W = "http://schemas.openxmlformats.org/wordprocessingml/2006/main";
    private static final String SW = "http://purl.oclc.org/ooxml/wordprocessingml/main";
    /**
     * Cap on rebuilt characters; reaching it sets Copy.full, and project then returns null.
     */
    private static final int MAX_COPY_CHARS = 2097152;
    private final Runnable checkCancelled;
    /**
     * Per-prefix stacks of namespace URIs with the innermost binding on top; a prefix with no
     * entry is unbound.
     */
    private final Map<String, ArrayDeque<String>> bindings = new HashMap<>();
    /**
     * Prefixes announced since the last start tag; they are written as xmlns attributes on that
     * tag and then cleared.
     */
    private final List<String> declarations = new ArrayList<>();
    /**
     * Resolved names of open elements, indexed by depth; an entry is null when its prefix was
     * unbound.
     */
    private final List<Name> path = new ArrayList<>();
    /**
     * Per-depth sets of namespace URIs listed in mc:Ignorable, or null, parallel to path.
     */
    private final List<Set<String>> ignorable = new ArrayList<>();
    private final Copy copy;
    /**
     * Set only from a root document element in either the transitional or the strict namespace;
     * while null, validParent never matches.
     */
    private String wordNamespace;
    /**
     * The AlternateContent under examination; it is cleared at its end tag, so a later one can
     * become a candidate.
     */
    private Candidate candidate;
    /**
     * recovered marks that a replaced candidate has closed; refused blocks the result and, through
     * omit, stops all further output.
     */
    private boolean recovered;
    private boolean refused;

    private DocxAlternateContentRecovery(Runnable checkCancelled, DocumentReadMemoryGuard memory) {
        this.checkCancelled = checkCancelled;
        this.copy = new Copy(memory);
    }

    /**
     * Parses the part with this handler under the reader's element and text limits, then offers
     * the copy only if a replacement happened, nothing refused, and the buffer never overflowed.
     */
    public static DocxAlternateContentRecovery project(PackagePart part, Runnable checkCancelled,
            DocumentReadMemoryGuard memory) throws Exception {
        DocxAlternateContentRecovery recovery = new DocxAlternateContentRecovery(checkCancelled, memory);
        try (SAXReader reader = SAXReader.forDocxMainNamespaceRetry(recovery)) {
            try (InputStream in = new BufferedInputStream(part.getInputStream())) {
                reader.useDocxModelElementLimit();
                reader.useDocxMainPartTextLimit();
                reader.read(in);
            }
        }
        return recovery.recovered && !recovery.refused && !Copy.isFull(recovery.copy) ? recovery : null;
    }

    /**
     * Reads the rebuilt characters up to the current count; use it only on an instance returned by
     * project.
     */
    public Reader open() {
        return copy.open();
    }

    @Override
    public void startPrefixMapping(String prefix, String namespace) throws SAXException {
        // Rejects binding the xmlns prefix and binding anything to the xmlns URI; the != fails
        // when the xml prefix and the XML URI appear without each other.
        boolean reserved = "xmlns".equals(prefix) || XMLConstants.XMLNS_ATTRIBUTE_NS_URI.equals(namespace)
                || XMLConstants.XML_NS_PREFIX.equals(prefix) != XMLConstants.XML_NS_URI.equals(namespace);
        // A named prefix needs a valid NCName and a non-empty URI, while the default prefix may be
        // reset to an empty URI.
        if (!prefix.isEmpty() && (!XMLChar.isValidNCName(prefix) || namespace.isEmpty()) || reserved) {
            throw invalidNamespace();
        }
        // Pushed here and popped in endPrefixMapping, so a nested redeclaration shadows the outer
        // URI and then restores it.
        bindings.computeIfAbsent(prefix, ignored -> new ArrayDeque<>()).push(namespace);
        declarations.add(prefix);
    }

    @Override
    public void startElement(String uri, String local, String name, Attributes attributes) throws SAXException {
        // Gives the caller a chance to abort a long parse at every element.
        checkCancelled.run();
        // Depth is taken before the push, so it equals this element's index in path and ignorable.
        int depth = path.size();
        Name current = resolve(name, true);
        boolean invalid = current == null;
        // Duplicates are checked on resolved names, so a:x and b:x bound to one URI collide and
        // end the parse.
        Set<Name> seen = attributes.getLength() > 1 ? new HashSet<>() : null;
        Set<String> allowed = null;
        for (int i = 0; i < attributes.getLength(); i++) {
            Name attribute = resolve(attributes.getQName(i), false);
            if (attribute == null) {
                invalid = true;
            } else if (seen != null && !seen.add(attribute)) {
                throw invalidNamespace();
            }
            // Any markup-compatibility attribute other than Ignorable refuses the recovery; an
            // Ignorable value longer than 4096 characters is simply not recorded.
            if (attribute != null && MC.equals(attribute.uri())) {
                if (!"Ignorable".equals(attribute.local())) {
                    refused = true;
                } else if (attributes.getValue(i).length() <= 4096) {
                    allowed = new HashSet<>();
                    // Unbound prefixes are skipped; the set stores URIs, which vendorChoice
                    // compares against the Requires namespace.
                    for (String prefix : attributes.getValue(i).trim().split("\\s+")) {
                        ArrayDeque<String> stack = bindings.get(prefix);
                        if (!prefix.isEmpty() && stack != null) {
                            allowed.add(stack.peek());
                        }
                    }
                }
            }
        }
        ignorable.add(allowed);
        if (depth == 0 && current != null && W.equals(current.uri()) && "document".equals(current.local())) {
            wordNamespace = W;
        } else if (depth == 0 && current != null && SW.equals(current.uri()) && "document".equals(current.local())) {
            wordNamespace = SW;
        }
        // A candidate needs no open candidate and an allowed ancestor chain. Its mark is the copy
        // length before this start tag is written, so a rewind erases the tag and all that
        // follows.
        boolean alternate = new Name(MC, "AlternateContent").equals(current);
        if (candidate == null && alternate && validParent()) {
            candidate = new Candidate(depth, copy.size(), path.get(depth - 1).local());
            // The wrapper must carry no attributes, and the namespaces it declares are kept for
            // lifting into the fallback content.
            candidate.eligible = attributes.getLength() == 0;
            rememberWrapperBindings(candidate);
        } else if (candidate != null) {
            // A nested AlternateContent anywhere inside disqualifies the candidate.
            if (alternate) {
                candidate.eligible = false;
            }
            // Direct children may only be one Choice followed by exactly one attribute-free
            // Fallback; the choice and fallback flags stay set until that child ends, so
            // descendants know their branch.
            if (depth == candidate.depth + 1) {
                candidate.choice = new Name(MC, "Choice").equals(current);
                candidate.fallback = new Name(MC, "Fallback").equals(current);
                if (candidate.choice) {
                    candidate.eligible &= ++candidate.choices == 1 && candidate.fallbacks == 0 && vendorChoice(attributes);
                } else if (candidate.fallback) {
                    candidate.eligible &= ++candidate.fallbacks == 1 && candidate.choices == 1 && attributes.getLength() == 0;
                    rememberWrapperBindings(candidate);
                } else {
                    candidate.eligible = false;
                }
            } else if (candidate.fallback && depth == candidate.depth + 2) {
                // The Fallback's direct children must sit one level below the wrapper's parent:
                // w:p under body, w:r under a paragraph, w:t under a run.
                String expected = "body".equals(candidate.parent) ? "p" : "p".equals(candidate.parent) ? "r" : "t";
                candidate.eligible &= word(current, expected);
            }
        }
        // An unbound prefix deep inside an eligible Choice starts the replacement: the copy is
        // rewound to the mark once and missing is set. An unbound prefix anywhere else refuses the
        // whole document.
        if (invalid) {
            if (candidate != null && candidate.choice && candidate.eligible && depth > candidate.depth + 1) {
                if (!candidate.missing) {
                    copy.rewind(candidate.mark);
                }
                candidate.missing = true;
            } else {
                refused = true;
            }
        }
        if (!omit(depth)) {
            copy.literal("<");
            copy.literal(name);
            if (candidate != null && candidate.missing && candidate.fallback && depth == candidate.depth + 2) {
                // Fallback content is lifted out of its wrappers, so it carries their namespace declarations.
                Set<String> declaredHere = declarations.isEmpty() ? Collections.emptySet() : new HashSet<>(declarations);
                for (Map.Entry<String, String> binding : candidate.liftedBindings.entrySet()) {
                    if (!declaredHere.contains(binding.getKey())) {
                        copy.namespace(binding.getKey(), binding.getValue());
                    }
                    if (Copy.isFull(copy)) {
                        break;
                    }
                }
            }
            // Each pending prefix is written with the URI just pushed on its stack.
            for (String prefix : declarations) {
                copy.namespace(prefix, bindings.get(prefix).peek());
            }
            // Attributes keep their qualified names, and their values are re-escaped for a
            // double-quoted attribute.
            for (int i = 0; i < attributes.getLength(); i++) {
                copy.literal(" ");
                copy.literal(attributes.getQName(i));
                copy.attribute(attributes.getValue(i));
            }
            copy.literal(">");
        }
        // Pending declarations belong to this tag only; clearing them keeps later elements from
        // repeating them.
        declarations.clear();
        path.add(current);
    }

    @Override
    public void characters(char[] characters, int offset, int length) {
        // Text belongs to the innermost open element, one below path's size.
        int depth = path.size() - 1;
        if (candidate != null && length > 0) {
            boolean visible = false;
            for (int i = offset; i < offset + length && !visible; i++) {
                visible = !XMLChar.isSpace(characters[i]);
            }
            // Visible text directly in the wrapper, a Choice or a Fallback disqualifies the
            // candidate; fallback text counts only when it sits in the expected w:t.
            if (visible && (depth == candidate.depth || depth == candidate.depth + 1)) {
                candidate.eligible = false;
            }
            if (visible && candidate.fallback && plainFallbackText(candidate)) {
                candidate.foundText = true;
            }
        }
        // Text is escaped character by character unless it lies in omitted content.
        if (!omit(depth)) {
            for (int i = offset; i < offset + length; i++) {
                copy.character(characters[i], false);
            }
        }
    }

    @Override
    public void processingInstruction(String target, String data) {
        // Processing instructions are kept in place unless they fall inside omitted content.
        if (omit(path.size() - 1)) {
            return;
        }
        copy.literal("<?");
        copy.literal(target);
        if (data != null && !data.isEmpty()) {
            copy.literal(" ");
            copy.literal(data);
        }
        copy.literal("?>");
    }

    @Override
    public void endElement(String uri, String local, String name) {
        int depth = path.size() - 1;
        // This check runs before the flag resets below, so the closing Choice, Fallback and
        // wrapper tags are dropped just like their start tags.
        if (!omit(depth)) {
            copy.literal("</");
            copy.literal(name);
            copy.literal(">");
        }
        if (candidate != null) {
            if (depth == candidate.depth + 1) {
                candidate.choice = false;
                candidate.fallback = false;
            }
            if (depth == candidate.depth) {
                if (candidate.missing) {
                    // A replaced candidate counts only with one Choice, one Fallback, every
                    // structural check passed and some visible w:t text; otherwise the document is
                    // refused.
                    refused |= !candidate.eligible || candidate.choices != 1 || candidate.fallbacks != 1 || !candidate.foundText;
                    recovered = true;
                }
                candidate = null;
            }
        }
        path.remove(depth);
        ignorable.remove(depth);
    }

    @Override
    public void endPrefixMapping(String prefix) {
        // Removing an emptied stack makes resolve treat the prefix as unbound again.
        ArrayDeque<String> values = bindings.get(prefix);
        values.pop();
        if (values.isEmpty()) {
            bindings.remove(prefix);
        }
    }

    /**
     * Suppresses output once refused, and during a replacement for the whole Choice subtree plus
     * the wrapper and Fallback tags at depths up to candidate.depth + 1; Fallback descendants
     * still pass through.
     */
    private boolean omit(int depth) {
        return refused || candidate != null && candidate.missing && (candidate.choice || depth <= candidate.depth + 1);
    }

    /**
     * path holds the AlternateContent's ancestors: size 2 means body is the parent, 3 a w:p and 4
     * a w:r, all under a root w:document.
     */
    private boolean validParent() {
        int size = path.size();
        return wordNamespace != null && size >= 2 && size <= 4
                && word(path.get(0), "document")
                && word(path.get(1), "body")
                && (size < 3 || word(path.get(2), "p"))
                && (size < 4 || word(path.get(3), "r"));
    }

    /** Accepts only a single Requires prefix bound to a third-party namespace that an ancestor marks ignorable. */
    private boolean vendorChoice(Attributes attributes) {
        // Only a bare, unprefixed Requires attribute naming exactly one bound prefix is accepted.
        if (attributes.getLength() != 1 || !"Requires".equals(attributes.getQName(0))) {
            return false;
        }
        String prefix = attributes.getValue(0).trim();
        if (!XMLChar.isValidNCName(prefix) || !bindings.containsKey(prefix)) {
            return false;
        }
        String namespace = bindings.get(prefix).peek();
        // urn namespaces pass unless they start with one of the listed reserved urn families, and
        // they are not checked against mc:Ignorable.
        if (namespace.startsWith("urn:")) {
            return !namespace.startsWith("urn:schemas-microsoft-com:")
                    && !namespace.startsWith("urn:schemas-microsoft-com-")
                    && !namespace.startsWith("urn:oasis:");
        }
        if (!namespace.startsWith("https://") && !namespace.startsWith("http://")) {
            return false;
        }
        // An http or https namespace must appear in an Ignorable on this element or an ancestor.
        boolean declared = false;
        for (Set<String> ancestor : ignorable) {
            if (ancestor != null && ancestor.contains(namespace)) {
                declared = true;
                break;
            }
        }
        if (!declared) {
            return false;
        }
        try {
            String host = new URI(namespace).getHost();
            if (host == null) {
                return false;
            }
            String dotted = '.' + host.toLowerCase(Locale.ROOT);
            return !dotted.endsWith(".microsoft.com") && !dotted.endsWith(".openxmlformats.org")
                    && !dotted.endsWith(".w3.org") && !dotted.endsWith(".purl.oclc.org")
                    && !dotted.endsWith(".oasis-open.org");
        } catch (URISyntaxException ignored) {
            return false;
        }
    }

    /**
     * Records the bindings pending for the element now starting; it is called for the wrapper and
     * then the Fallback, so the Fallback's value wins for a shared prefix.
     */
    private void rememberWrapperBindings(Candidate value) {
        for (String prefix : declarations) {
            value.liftedBindings.put(prefix, bindings.get(prefix).peek());
        }
    }

    /** Returns null when the prefix is unbound. */
    private Name resolve(String name, boolean element) throws SAXException {
        // Splits at the first colon; an invalid local name or prefix, or the xmlns prefix, ends
        // the parse.
        int colon = name.indexOf(':');
        String prefix = colon < 0 ? "" : name.substring(0, colon);
        String local = colon < 0 ? name : name.substring(colon + 1);
        if (!XMLChar.isValidNCName(local) || colon >= 0 && !XMLChar.isValidNCName(prefix) || "xmlns".equals(prefix)) {
            throw invalidNamespace();
        }
        if (XMLConstants.XML_NS_PREFIX.equals(prefix)) {
            return new Name(XMLConstants.XML_NS_URI, local);
        }
        ArrayDeque<String> values = bindings.get(prefix);
        if (!prefix.isEmpty() && values == null) {
            return null;
        }
        // Unprefixed attributes have no namespace, and unprefixed elements take the default
        // binding, or none when it is undeclared.
        return new Name(values == null || prefix.isEmpty() && !element ? "" : values.peek(), local);
    }

    private boolean word(Name value, String localName) {
        return value != null && value.uri().equals(wordNamespace) && localName.equals(value.local());
    }

    private static SAXException invalidNamespace() {
        return new SAXException("Invalid XML namespace structure");
    }

    private record Name(String uri, String local) { }

    /**
     * State for one AlternateContent while its subtree is parsed.
     */
    private static final class Candidate {
        private final Map<String, String> liftedBindings = new HashMap<>();
        private final int depth;
        /**
         * Copy length before the wrapper's start tag, the point a replacement rewinds to.
         */
        private final int mark;
        private final String parent;
        private boolean eligible = true;
        private boolean choice;
        private boolean fallback;
        /**
         * Set once an unbound prefix was found in the Choice; from then on only Fallback content
         * is written.
         */
        private boolean missing;
        private boolean foundText;
        private int choices;
        private int fallbacks;

        private Candidate(int depth, int mark, String parent) {
            this.depth = depth;
            this.mark = mark;
            this.parent = parent;
        }
    }

    /** Whether the current element is a w:t reached from the fallback through the expected p/r chain. */
    private boolean plainFallbackText(Candidate value) {
        // For a body parent at candidate depth 2, path is document, body, AC, Fallback, p, r, t;
        // the walk checks p at 4 and r at 5, then needs t at 6 as the last entry.
        int depth = value.depth + 2;
        if ("body".equals(value.parent)) {
            if (depth >= path.size() || !word(path.get(depth++), "p")) {
                return false;
            }
        }
        if (!"r".equals(value.parent)) {
            if (depth >= path.size() || !word(path.get(depth++), "r")) {
                return false;
            }
        }
        return depth == path.size() - 1 && word(path.get(depth), "t");
    }

    /**
     * Writes straight into the inherited buf and count so every write passes through room, which
     * caps the size and reports growth to the memory guard.
     */
    private static final class Copy extends CharArrayWriter {
        private final DocumentReadMemoryGuard memory;
        private boolean full;

        private Copy(DocumentReadMemoryGuard memory) {
            super(256);
            this.memory = memory;
        }

        private void literal(String value) {
            if (room(value.length())) {
                value.getChars(0, value.length(), buf, count);
                count += value.length();
            }
        }

        private void namespace(String prefix, String value) {
            literal(prefix.isEmpty() ? " xmlns" : " xmlns:");
            literal(prefix);
            attribute(value);
        }

        private void attribute(String value) {
            literal("=\"");
            // Stops early once the buffer is full, since later characters would be dropped anyway.
            for (int i = 0; i < value.length() && !full; i++) {
                character(value.charAt(i), true);
            }
            literal("\"");
        }

        private void character(char value, boolean attribute) {
            switch (value) {
            case '&' -> literal("&amp;");
            case '<' -> literal("&lt;");
            case '>' -> literal("&gt;");
            // A raw \r would be normalized away on re-parse, so it becomes a character reference;
            // in attributes, quotes, newlines and tabs are escaped too, as attribute normalization
            // would turn newlines and tabs into spaces.
            case '\r' -> literal("&#13;");
            default -> {
                if (attribute && value == '"') {
                    literal("&quot;");
                } else if (attribute && value == '\n') {
                    literal("&#10;");
                } else if (attribute && value == '\t') {
                    literal("&#9;");
                } else if (room(1)) {
                    buf[count++] = value;
                }
            }
            }
        }

        /**
         * Once full, every later write is dropped; comparing with MAX_COPY_CHARS - count avoids
         * overflow in count + length.
         */
        private boolean room(int length) {
            if (full || length > MAX_COPY_CHARS - count) {
                full = true;
                return false;
            }
            if (count + length > buf.length) {
                // Growth doubles up to the cap and charges two bytes per char: with 256 chars,
                // count 250 and length 10, the new capacity is 512 and 1024 bytes are checked.
                int capacity = Math.min(MAX_COPY_CHARS, Math.max(buf.length << 1, count + length));
                memory.checkAllocation((long) capacity << 1);
                buf = Arrays.copyOf(buf, capacity);
            }
            return true;
        }

        /**
         * Drops everything written after mark and keeps the current capacity.
         */
        private void rewind(int mark) {
            count = mark;
        }

        private static boolean isFull(Copy value) {
            return value.full;
        }

        private Reader open() {
            return new CharArrayReader(buf, 0, count);
        }
    }
}

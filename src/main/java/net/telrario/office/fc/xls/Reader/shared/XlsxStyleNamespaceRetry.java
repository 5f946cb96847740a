/*
 * Sits between a SAX parser and a StyleXmlHandler, tracking prefix-to-URI bindings itself,
 * validating every prefix and qualified name, and forwarding each event with the namespace URI and
 * local name it resolved. Bindings live in per-prefix stacks pushed by startPrefixMapping and
 * popped by endPrefixMapping, so the innermost declaration wins. While the style handler reports
 * being inside an optional extension, nested elements are only counted. Once an unresolvable name
 * leaves the handler outside such an extension, every later event is dropped. After endDocument,
 * verified reports the outcome from the flags these steps set.
 */
package net.telrario.office.fc.xls.Reader.shared;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import javax.xml.XMLConstants;

import net.telrario.office.system.IReader;

import org.apache.xmlbeans.impl.common.XMLChar;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.AttributesImpl;
import org.xml.sax.helpers.DefaultHandler;

import unnamed.MathUtils;
import unnamed.ReaderAbort;

final class XlsxStyleNamespaceRetry extends DefaultHandler {

    private final StyleXmlHandler styles;
    private final IReader host;
    /**
     * Each prefix maps to a stack of URIs with the innermost on top; the empty prefix holds the
     * default namespace, and a key is removed once its stack empties.
     */
    private final Map<String, Deque<String>> scopes = new HashMap<>();
    /**
     * Depth of elements inside a skipped subtree that are still waiting for their end tags.
     */
    private int skipped;
    /**
     * Set once any element or attribute name had a prefix with no binding.
     */
    private boolean matched;
    /**
     * Once set, no further events reach the style handler.
     */
    private boolean terminal;
    /**
     * Set only at the end of endDocument, after its checks pass.
     */
    private boolean failed;

    public XlsxStyleNamespaceRetry(StyleXmlHandler styles, IReader host) {
        this.styles = styles;
        this.host = host;
    }

    @Override
    public void startPrefixMapping(String prefix, String uri) throws SAXException {
        // Rejects a non-empty prefix that is not an NCName or is bound to an empty URI, any
        // binding of "xmlns" or to the xmlns URI, and a mismatch in either direction between the
        // "xml" prefix and the XML namespace URI; an empty prefix with an empty URI passes and
        // undeclares the default namespace.
        if (!prefix.isEmpty() && (!XMLChar.isValidNCName(prefix) || uri.isEmpty())
                || "xmlns".equals(prefix)
                || XMLConstants.XMLNS_ATTRIBUTE_NS_URI.equals(uri)
                || "xml".equals(prefix) != XMLConstants.XML_NS_URI.equals(uri)) {
            throw invalidNamespace();
        }
        scopes.computeIfAbsent(prefix, XlsxStyleNamespaceRetry::newBindingStack).push(uri);
        styles.startPrefixMapping(prefix, uri);
    }

    private static SAXException invalidNamespace() {
        return new SAXException("Invalid XML namespace structure");
    }

    static Deque newBindingStack(String p) {
        return new ArrayDeque<>();
    }

    @Override
    public void startElement(String uri, String local, String qName, Attributes attributes) throws SAXException {
        // After an abort the element is reported and ignored, without touching any counter or
        // flag.
        if (host.isAborted()) {
            ReaderAbort.report("abort Reader");
            return;
        }
        // Decided before forwarding, so the element that opens an optional extension is still
        // forwarded and only its descendants are counted.
        boolean skip = skipped != 0 || styles.insideOptionalExtension();
        Name name = resolve(qName, true);
        boolean incomplete = name == null;
        AttributesImpl namespaceRestricted = null;
        Set<Name> names = null;
        if (!skip && !terminal) {
            namespaceRestricted = new AttributesImpl();
        }
        // Duplicate checking needs at least two attributes and compares resolved names, so a:x and
        // b:x throw when a and b are bound to the same URI.
        if (attributes.getLength() > 1) {
            names = new HashSet<>();
        }
        for (int i = 0; i < attributes.getLength(); i++) {
            String attr = attributes.getQName(i);
            Name attrName = resolve(attr, false);
            if (attrName == null) {
                incomplete = true;
                // An unresolved attribute is left out of the forwarded set but marks the element
                // incomplete.
                continue;
            }
            if (names != null && !names.add(attrName)) {
                throw invalidNamespace();
            }

            if (namespaceRestricted != null) {
                namespaceRestricted.addAttribute(
                        Name.namespaceUriOf(attrName),
                        Name.localNameOf(attrName),
                        attr,
                        attributes.getType(i),
                        attributes.getValue(i));
            }
        }
        matched |= incomplete;

        if (terminal) {
            return;
        }
        // Elements inside a skipped subtree are only counted so their end tags can be matched
        if (skip) {
            ++skipped;
            return;
        }

        if (name == null) {
            terminal = true;
            return;
        }
        styles.startElement(
                Name.namespaceUriOf(name), Name.localNameOf(name), qName, namespaceRestricted);
        // An element with an unresolved attribute stops processing only if it did not open an
        // optional extension.
        if (incomplete && !styles.insideOptionalExtension()) {
            terminal = true;
        }
    }

    @Override
    public void characters(char[] ch, int start, int length) {
        if (!terminal && skipped == 0 && !styles.insideOptionalExtension()) {
            styles.characters(ch, start, length);
        }
    }

    @Override
    public void endElement(String uri, String local, String qName) throws SAXException {
        if (terminal) {
            return;
        }
        if (skipped > 0) {
            skipped--;
            return;
        }
        Name name = resolve(qName, true);
        // Bindings are still in scope because endPrefixMapping follows the end tag, so this
        // resolves to the same name startElement forwarded.
        styles.endElement(Name.namespaceUriOf(name), Name.localNameOf(name), qName);
    }

    @Override
    public void endPrefixMapping(String prefix) {
        Deque<String> stack = scopes.get(prefix);
        stack.pop();
        if (stack.isEmpty()) {
            scopes.remove(prefix);
        }
        styles.endPrefixMapping(prefix);
    }

    @Override
    public void endDocument() throws SAXException {
        // Leftover bindings or unmatched skipped elements mean start and end events did not pair
        // up.
        if (!scopes.isEmpty() || skipped != 0) {
            throw invalidNamespace();
        }
        if (!terminal) {
            styles.endDocument();
        }
        failed = true;
    }

    // Returns null when a non-empty prefix has no namespace bound to it
    private Name resolve(String qName, boolean element) throws SAXException {
        String prefix = "";
        String local = qName;
        // Splits at the first colon, so "a:b:c" yields local "b:c", which fails the NCName check
        // and throws.
        int separator = qName.indexOf(':');
        if (separator >= 0) {
            prefix = qName.substring(0, separator);
            local = qName.substring(separator + 1);
        }
        if (!XMLChar.isValidNCName(local)
                || separator >= 0 && !XMLChar.isValidNCName(prefix)
                || "xmlns".equals(prefix)) {
            throw invalidNamespace();
        }
        if ("xml".equals(prefix)) {
            return new Name(XMLConstants.XML_NS_URI, local);
        }
        Deque<String> stack = scopes.get(prefix);
        // Unprefixed attributes never take the default namespace, while unprefixed elements take
        // its innermost URI, or "" when none is bound; with no binding for "p", "p:x" gets uri ""
        // and null is returned.
        String uri = stack == null || !element && prefix.isEmpty() ? "" : stack.peek();
        return prefix.isEmpty() || !uri.isEmpty() ? new Name(uri, local) : null;
    }

    public boolean verified() {
        // True only when endDocument completed, at least one unresolved name was seen, and
        // processing never stopped; an unresolved element can only count here if it sat inside a
        // skipped subtree.
        return failed && matched && !terminal;
    }

    /**
     * Expanded name compared by URI and local name, used to detect duplicate attributes in a
     * HashSet.
     */
    private static final class Name extends MathUtils {

        private final String uri;
        private final String local;

        private Name(String uri, String local) {
            this.uri = uri;
            this.local = local;
        }

        public static String namespaceUriOf(Name self) {
            return self.uri;
        }

        public static String localNameOf(Name self) {
            return self.local;
        }

        public String uri() {
            return uri;
        }

        public String local() {
            return local;
        }

        @Override
        public final boolean equals(Object o) {
            if (o instanceof Name) {
                Name other = (Name) o;
                return Objects.equals(uri, other.uri) && Objects.equals(local, other.local);
            }
            return false;
        }

        @Override
        public final int hashCode() {
            return Objects.hashCode(uri) * 31 + Objects.hashCode(local);
        }

        @Override
        public final String toString() {
            return Name.class.getSimpleName() + "[uri=" + uri + ", local=" + local + "]";
        }
    }
}

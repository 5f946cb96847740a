/*
 * SAX handler that reads an OOXML package relationships part into an ordered map from id to
 * Relationship while bounding the input. Each callback updates counters (depth, elements, open
 * namespaces, text per element and in total), and checkLimit throws a SAXException wrapping a
 * DocumentReadLimitException once a counter passes its cap. startElement accepts only a
 * Relationships root with Relationship children in the relationships namespace; any other element,
 * any DTD or entity lookup and any parser warning or error throws. Use one instance per part,
 * since the shown code never resets the element and text totals.
 */
package unnamed;

import java.util.LinkedHashMap;

import net.telrario.office.util.DocumentReadLimitException;
import net.telrario.office.util.DocumentReadMemoryGuard;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.ext.DefaultHandler2;

/**
 * Reads a package relationships part while enforcing size limits and rejecting DTDs, external
 * entities and unexpected elements.
 */
public final class SafeRelationshipsHandler extends DefaultHandler2 {
    public final DocumentReadMemoryGuard memoryGuard = new DocumentReadMemoryGuard();
    /**
     * Keeps ids in document order; an id seen more than once maps to null.
     */
    public final LinkedHashMap relationships =
            new LinkedHashMap();
    public int depth;
    /**
     * Sized 257 so indexes 0 to 256 fit: startElement checks depth against 256 before writing
     * elementTextLengths[depth], and index 0 holds text outside the root, including the root's
     * namespace declarations, which arrive before its startElement.
     */
    public final long[] elementTextLengths = new long[257];
    public long nodeCount;
    /**
     * Number of prefix mappings currently in scope, raised on start and lowered on end.
     */
    public int namespaceCount;
    public long totalText;

    @Override
    public final void startPrefixMapping(String prefix, String namespace) throws SAXException {
        checkLimit(
                DocumentReadLimitException.Kind.XML_NAMESPACE_PREFIX,
                prefix.length(),
                1024L);
        checkLimit(
                DocumentReadLimitException.Kind.XML_NAMESPACE_URI,
                namespace.length(),
                8192L);
        namespaceCount++;
        checkLimit(
                DocumentReadLimitException.Kind.XML_NAMESPACE_COUNT,
                namespaceCount,
                65536L);
        // Prefix and namespace lengths also count toward the text limits at the current depth.
        countText(prefix.length() + namespace.length());
    }

    @Override
    public final void endPrefixMapping(String prefix) {
        namespaceCount--;
    }

    @Override
    public final void startElement(
            String namespace, String localName, String qName, Attributes attributes)
            throws SAXException {
        depth++;
        checkLimit(
                DocumentReadLimitException.Kind.XML_DEPTH,
                depth,
                256L);
        nodeCount++;
        checkLimit(
                DocumentReadLimitException.Kind.XML_NODE_COUNT,
                nodeCount,
                4500000L);
        // Every 1024th element, when nodeCount is a multiple of 1024, the memory guard gets a
        // checkpoint.
        if ((nodeCount & 1023L) == 0L) memoryGuard.checkpoint();
        checkLimit(
                DocumentReadLimitException.Kind.XML_ELEMENT_NAME,
                qName.length(),
                1024L);
        checkLimit(
                DocumentReadLimitException.Kind.XML_ATTRIBUTE_COUNT,
                attributes.getLength(),
                256L);
        // Clears the slot because an earlier sibling at this depth may have left its count there.
        elementTextLengths[depth] = 0L;
        // Depth 1 must be Relationships and depth 2 Relationship, both in the relationships
        // namespace; any element at depth 3 or more fails.
        boolean allowed =
                "http://schemas.openxmlformats.org/package/2006/relationships".equals(namespace)
                        && (depth != 1 || "Relationships".equals(localName))
                        && (depth != 2 || "Relationship".equals(localName))
                        && depth <= 2;
        if (!allowed) {
            throw new SAXException("Office image is not safely readable");
        }
        for (int index = 0; index < attributes.getLength(); index++) {
            checkLimit(
                    DocumentReadLimitException.Kind.XML_ATTRIBUTE_NAME,
                    attributes.getQName(index).length(),
                    1024L);
            // Attribute values count as text of the element being opened.
            countText(attributes.getValue(index).length());
        }
        // Only Relationship elements at depth 2 carry an id, type and target.
        if (depth != 2) return;
        String id = attributes.getValue("Id");
        String type = attributes.getValue("Type");
        String target = attributes.getValue("Target");
        // Id must be non-empty with no leading or trailing whitespace and Type non-empty; Target
        // must be present but may be empty.
        if (id == null
                || id.isEmpty()
                || !id.equals(id.trim())
                || type == null
                || type.isEmpty()
                || target == null) {
            throw new SAXException("Office image is not safely readable");
        }
        // A duplicated id is kept with no relationship
        if (relationships.containsKey(id)) {
            relationships.put(id, null);
            return;
        }
        // TargetMode becomes the empty string when the attribute is absent.
        relationships.put(
                id,
                new Relationship(
                        type,
                        target,
                        attributes.getValue("TargetMode") == null
                                ? ""
                                : attributes.getValue("TargetMode")));
    }

    @Override
    public final void characters(char[] ch, int start, int length) throws SAXException {
        countText(length);
    }

    @Override
    public final void endElement(String namespace, String localName, String qName) {
        depth--;
    }

    @Override
    public final InputSource resolveEntity(String publicId, String systemId) throws SAXException {
        // Every entity lookup throws instead of returning a source.
        throw new SAXException("Office image is not safely readable");
    }

    @Override
    public final InputSource resolveEntity(
            String name, String publicId, String baseUri, String systemId) throws SAXException {
        throw new SAXException("Office image is not safely readable");
    }

    @Override
    public final void startDTD(String name, String publicId, String systemId) throws SAXException {
        // Any document type declaration ends the parse.
        throw new SAXException("Office image is not safely readable");
    }

    @Override
    public final void warning(SAXParseException exception) throws SAXException {
        // Warnings are as fatal as errors, so any parser complaint stops reading.
        throw new SAXException("Office image is not safely readable");
    }

    @Override
    public final void error(SAXParseException exception) throws SAXException {
        throw new SAXException("Office image is not safely readable");
    }

    @Override
    public final void fatalError(SAXParseException exception) throws SAXException {
        throw new SAXException("Office image is not safely readable");
    }

    public final void countText(int length) throws SAXException {
        // Adds to both the running total (cap 64 MiB) and the current depth's count (cap 8 MiB);
        // for example, at depth 2 with 100 characters already counted, 50 more give that element
        // 150.
        totalText += length;
        elementTextLengths[depth] += length;
        checkLimit(
                DocumentReadLimitException.Kind.XML_TOTAL_TEXT,
                totalText,
                64L * 1024L * 1024L);
        checkLimit(
                DocumentReadLimitException.Kind.XML_ELEMENT_TEXT,
                elementTextLengths[depth],
                8L * 1024L * 1024L);
    }

    public static void checkLimit(
            DocumentReadLimitException.Kind kind,
            long value,
            long limit)
            throws SAXException {
        // Only values strictly above the limit fail, so depth 256 passes and 257 throws.
        if (value > limit) {
            throw new SAXException(
                    new DocumentReadLimitException(
                            kind,
                            value,
                            limit));
        }
    }
}

/*
 * Counts each SAX event against fixed limits before passing it to the delegate, so an oversized
 * document stops the parse with a SAXException that wraps a DocumentReadLimitException. The caller
 * owns the one-element budget array and reads the running memory estimate from slot 0; the handler
 * only adds to it. The depth, node and text counters are never reset, so reusing an instance
 * carries its counts into the next document.
 */
package unnamed;

import net.telrario.office.util.DocumentReadLimitException;
import net.telrario.officereader.services.officeedit.EditorMemoryChecks;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * SAX handler that enforces depth, node, attribute and text limits and tracks an estimated memory budget
 * before forwarding events to an optional delegate.
 */
public final class LimitingXmlHandler extends DefaultHandler {

    public final DefaultHandler delegate;

    public final long[] budget;

    public int depth;

    public long nodeCount;

    public long textTotal;

    /**
     * Holds one text counter per nesting level. The depth check throws as soon as depth reaches
     * 257, so indices stay within 0..256, and slot 0 takes any text outside the root.
     */
    public final long[] elementText = new long[257];

    public LimitingXmlHandler(DefaultHandler delegate, long[] budget) {
        this.delegate = delegate;
        this.budget = budget;
    }

    @Override
    public void startElement(String uri, String ln, String qn, Attributes attributes) throws SAXException {
        checkLimit(DocumentReadLimitException.Kind.XML_DEPTH, ++depth, 256L);
        checkLimit(DocumentReadLimitException.Kind.XML_NODE_COUNT, ++nodeCount, 4500000L);
        checkLimit(DocumentReadLimitException.Kind.XML_ATTRIBUTE_COUNT, attributes.getLength(), 256L);

        // Check available memory every 1024 nodes.
        if ((nodeCount & 0x3ffL) == 0L)
            EditorMemoryChecks.checkParserBudget(262144L);

        // Example: two attributes with values of 5 and 3 chars add 168 + 2 × 176 = 520 for
        // structure and (5 + 3) × 2 = 16 for the values, 536 in all.
        long bud = budget[0];
        // A fixed cost per element plus one per attribute.
        bud += 21L * 8 + attributes.getLength() * (11L * 16);
        for (int i = 0; i < attributes.getLength(); i++) {
            bud += ((long) attributes.getValue(i).length()) << 1;
        }
        budget[0] = bud;
        // Restarts this level's text count so that a sibling at the same depth does not inherit
        // the previous element's text.
        elementText[depth] = 0;

        if (delegate != null) delegate.startElement(uri, ln, qn, attributes);
    }

    @Override
    public void characters(char[] ch, int start, int length) throws SAXException {
        textTotal += length;
        elementText[depth] += length;
        // Charges two bytes per char plus 24 per call, so 100 chars add 224. The charge is made
        // before the limit checks, so it includes a chunk that then fails.
        budget[0] += ((long) length << 1) + 24;
        checkLimit(DocumentReadLimitException.Kind.XML_TOTAL_TEXT, textTotal, 67108864L);
        checkLimit(DocumentReadLimitException.Kind.XML_ELEMENT_TEXT, elementText[depth], 8388608L);
        if (delegate != null) delegate.characters(ch, start, length);
    }

    @Override
    public void endElement(String uri, String ln, String qn) throws SAXException {
        if (delegate != null) delegate.endElement(uri, ln, qn);
        depth--;
    }

    @Override
    public void startPrefixMapping(String prefix, String uri) throws SAXException {
        if (delegate != null) delegate.startPrefixMapping(prefix, uri);
    }

    @Override
    public void endPrefixMapping(String prefix) throws SAXException {
        if (delegate != null) delegate.endPrefixMapping(prefix);
    }

    @Override
    public void endDocument() throws SAXException {
        if (delegate != null) delegate.endDocument();
    }

    @Override
    public void error(SAXParseException e) throws SAXException {
        // Any recoverable or fatal parse error aborts with the same message and drops the parser's
        // detail. Warnings keep DefaultHandler's no-op.
        throw new SAXException("Spreadsheet document is not safely editable");
    }

    @Override
    public void fatalError(SAXParseException e) throws SAXException {
        throw new SAXException("Spreadsheet document is not safely editable");
    }

    public static void checkLimit(DocumentReadLimitException.Kind kind, long actual, long max) throws SAXException {
        if (actual > max) throw new SAXException(new DocumentReadLimitException(kind, actual, max));
    }
}

/*
 * Base SAX handler for reading ODS XML that rejects any DTD, entity lookup or parser error and
 * enforces caps on nesting depth, attributes per element, total events and the guard's check. The
 * final SAX callbacks update depth, run checkLimits and only then hand off to the onStartElement,
 * onCharacters and onElementEnd hooks that subclasses fill in. Every failure is a ReadException
 * wrapped in a SAXException, so the caller can unwrap the cause to tell INVALID input from a LIMIT
 * breach. depth and elementCount are mutable per-instance counters, so one handler serves one
 * parse.
 */
package net.telrario.officereader.ods;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.ext.DefaultHandler2;

public abstract class AbstractOdsHandler extends DefaultHandler2 {
    public final TimeoutGuard limiter;
    /**
     * Counts start, character and end events together, because checkLimits increments it on each
     * of them.
     */
    public int elementCount;
    /**
     * Current nesting level; it is raised before the limit check in startElement and lowered only
     * after onElementEnd, so each hook sees the depth of its own element.
     */
    public int depth;

    public AbstractOdsHandler(TimeoutGuard limiter) {
        this.limiter = limiter;
    }

    // DTDs and entity resolution are rejected outright.
    @Override
    public final void startDTD(String name, String publicId, String systemId) throws SAXException {
        throw new SAXException(new OdsDocument.ReadException(OdsDocument.Failure.INVALID));
    }

    @Override
    public final InputSource resolveEntity(String publicId, String systemId) throws SAXException {
        throw new SAXException(new OdsDocument.ReadException(OdsDocument.Failure.INVALID));
    }

    @Override
    public final InputSource resolveEntity(String name, String publicId, String baseUri, String systemId) throws SAXException {
        throw new SAXException(new OdsDocument.ReadException(OdsDocument.Failure.INVALID));
    }

    @Override
    public final void error(SAXParseException error) throws SAXException {
        throw new SAXException(new OdsDocument.ReadException(OdsDocument.Failure.INVALID));
    }

    @Override
    public final void fatalError(SAXParseException error) throws SAXException {
        throw new SAXException(new OdsDocument.ReadException(OdsDocument.Failure.INVALID));
    }

    @Override
    public final void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
        // Incrementing before the check means an element at level 65 fails depth > 64 at its own
        // start, and its hook never runs.
        depth++;
        checkLimits();
        // An element with 128 attributes is accepted; 129 fails with LIMIT.
        if (attributes.getLength() > 128) {
            throw new SAXException(new OdsDocument.ReadException(OdsDocument.Failure.LIMIT));
        }
        onStartElement(uri, localName, attributes);
    }

    public abstract void onStartElement(String uri, String localName, Attributes attributes)
            throws SAXException;

    @Override
    public final void characters(char[] chars, int start, int length) throws SAXException {
        checkLimits();
        onCharacters(chars, start, length);
    }

    public void onCharacters(char[] chars, int start, int length) throws SAXException {
    }

    @Override
    public final void endElement(String uri, String localName, String qName) throws SAXException {
        checkLimits();
        onElementEnd();
        depth--;
    }

    public void onElementEnd() throws SAXException {
    }

    // Enforces the shared time budget, the total event count and the nesting depth.
    public final void checkLimits() throws SAXException {
        try {
            limiter.checkLimit();
            // The pre-increment makes the 2,000,001st event the first to fail; depth is only
            // tested here, so the test also runs on character and end events.
            if (++elementCount > 2000000 || depth > 64) {
                throw new OdsDocument.ReadException(OdsDocument.Failure.LIMIT);
            }
        } catch (OdsDocument.ReadException e) {
            throw new SAXException(e);
        }
    }
}

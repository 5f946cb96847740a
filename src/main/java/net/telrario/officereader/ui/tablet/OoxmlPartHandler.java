package net.telrario.officereader.ui.tablet;

import java.io.StringReader;
import java.util.function.BooleanSupplier;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.ext.DefaultHandler2;

import unnamed.EntryTooLargeException;

/**
 * Base of the SAX handlers that read one part of an Office Open XML package for the tablet
 * preview (TabletOfficePreviewReader.parseXmlPart). It tracks the element depth, resolves local
 * names, answers every external entity with an empty document and checks the "keep going"
 * supplier on each element: once it answers false the parse ends with EntryTooLargeException,
 * the same signal the reader uses for oversized entries.
 */
public abstract class OoxmlPartHandler extends DefaultHandler2 {
    /** Answers false once the preview is no longer wanted; null never stops. */
    public final BooleanSupplier cancel;
    /** Set when some content was left out (a cap was reached or an entry was cut). */
    public boolean incomplete;
    /** Depth of the element being read; the root element is depth 1. */
    public int depth;

    protected OoxmlPartHandler(BooleanSupplier cancel) {
        this.cancel = cancel;
    }

    public final void checkCancelled() {
        if ((cancel != null && !cancel.getAsBoolean()) || Thread.currentThread().isInterrupted()) {
            throw new EntryTooLargeException("Preview parse cancelled");
        }
    }

    @Override
    public final void startElement(String uri, String localName, String qName, Attributes attributes)
            throws SAXException {
        checkCancelled();
        depth++;
        onStart(uri == null ? "" : uri, TabletOfficePreviewReader.resolveLocalName(localName, qName), attributes);
    }

    @Override
    public final void endElement(String uri, String localName, String qName) throws SAXException {
        onEnd(uri == null ? "" : uri, TabletOfficePreviewReader.resolveLocalName(localName, qName));
        depth--;
    }

    @Override
    public void characters(char[] ch, int start, int length) throws SAXException {
        onText(ch, start, length);
    }

    protected abstract void onStart(String namespace, String name, Attributes attributes) throws SAXException;

    protected void onEnd(String namespace, String name) throws SAXException {
    }

    protected void onText(char[] ch, int start, int length) throws SAXException {
    }

    @Override
    public InputSource resolveEntity(String name, String publicId, String baseURI, String systemId) {
        return new InputSource(new StringReader(""));
    }

    @Override
    public InputSource resolveEntity(String publicId, String systemId) {
        return new InputSource(new StringReader(""));
    }

    @Override
    public void fatalError(SAXParseException e) throws SAXException {
        throw e;
    }
}

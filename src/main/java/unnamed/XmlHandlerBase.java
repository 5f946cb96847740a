// SAX handler base of the preview parsers: tracks element depth (1 is the root), stops when cancelled, resolves no
// external entity, and passes elements and text on by namespace and local name.
package unnamed;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.ext.DefaultHandler2;

import java.io.StringReader;
import java.util.function.BooleanSupplier;

public abstract class XmlHandlerBase extends DefaultHandler2 {
    // True while parsing may go on.
    public final BooleanSupplier cancelSignal;
    public int depth;
    public boolean truncated;

    protected XmlHandlerBase(BooleanSupplier cancelSignal) {
        this.cancelSignal = cancelSignal;
    }

    public abstract void startElement(String namespace, String elementName, Attributes attributes) throws SAXException;

    public abstract void onCharacters(char[] buffer, int startIndex, int length) throws ParseFailure;

    // Called with depth still at the closing element's level.
    public abstract void onEndOfElement() throws ParseFailure;

    @Override
    public final void startElement(String uri, String localName, String qName, Attributes attributes)
            throws SAXException {
        checkCancelled();
        depth++;
        startElement(uri, localName, attributes);
    }

    @Override
    public final void endElement(String uri, String localName, String qName) throws SAXException {
        onEndOfElement();
        depth--;
    }

    @Override
    public final void characters(char[] buffer, int start, int length) throws SAXException {
        checkCancelled();
        onCharacters(buffer, start, length);
    }

    // External entities and DTDs resolve to nothing, so no file or network resource is read.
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

    void checkCancelled() throws SAXException {
        if (cancelSignal != null && !cancelSignal.getAsBoolean() || Thread.currentThread().isInterrupted()) {
            throw new SAXException("Preview parsing cancelled");
        }
    }
}

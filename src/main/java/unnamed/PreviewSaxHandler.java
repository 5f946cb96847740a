package unnamed;

import java.io.StringReader;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.ext.DefaultHandler2;

/**
 * Base of the UDF preview's SAX handlers (UyapPreviewParser.parseXml hands one handler to the
 * parser in every role). It keeps the element depth (root = 1), spends the shared PreviewBudget
 * on every element and text chunk and stops the parse with a SAXException once the budget is
 * gone; external entities resolve to an empty document.
 */
public abstract class PreviewSaxHandler extends DefaultHandler2 {
    public final PreviewBudget budget;
    public int depth;

    protected PreviewSaxHandler(PreviewBudget budget) {
        this.budget = budget;
    }

    public final void checkCancelled() throws SAXException {
        if (!budget.isWithinBudget()) {
            throw new SAXException("Preview budget exceeded");
        }
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
        if (!budget.spend()) {
            throw new SAXException("Preview budget exceeded");
        }
        depth++;
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
        depth--;
    }

    @Override
    public void characters(char[] ch, int start, int length) throws SAXException {
        if (!budget.spend()) {
            throw new SAXException("Preview budget exceeded");
        }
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

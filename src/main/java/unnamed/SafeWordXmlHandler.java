// SAX pass over a Word part that counts its parse events (elements, text runs, comments) and refuses any document type,
// entity declaration or external entity, so a part is sized and checked before a DOM is built.
package unnamed;

import java.io.IOException;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.ext.LexicalHandler;
import org.xml.sax.helpers.DefaultHandler;

public final class SafeWordXmlHandler extends DefaultHandler implements LexicalHandler {
    public long eventCount;

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) {
        eventCount += 1 + attributes.getLength();
    }

    @Override
    public void characters(char[] ch, int start, int length) {
        eventCount++;
    }

    @Override
    public InputSource resolveEntity(String publicId, String systemId) throws IOException, SAXException {
        throw new SAXException("External entities are not allowed");
    }

    @Override
    public void startDTD(String name, String publicId, String systemId) throws SAXException {
        throw new SAXException("Document types are not allowed");
    }

    @Override
    public void endDTD() {
    }

    @Override
    public void startEntity(String name) throws SAXException {
        throw new SAXException("Entities are not allowed");
    }

    @Override
    public void endEntity(String name) {
    }

    @Override
    public void startCDATA() {
    }

    @Override
    public void endCDATA() {
    }

    @Override
    public void comment(char[] ch, int start, int length) {
        eventCount++;
    }

    @Override
    public void error(SAXParseException e) throws SAXException {
        throw e;
    }

    @Override
    public void fatalError(SAXParseException e) throws SAXException {
        throw e;
    }
}

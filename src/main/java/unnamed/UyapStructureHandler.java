package unnamed;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * First pass over a UDF content.xml: counts the roots and the text bodies (a "content" element
 * right under the root, whose character data is the document text that the paragraphs refer into
 * by offset) and gathers that text. The preview needs exactly one of each.
 */
public final class UyapStructureHandler extends PreviewSaxHandler {
    public int rootCount;
    public int bodyCount;
    public final StringBuilder text = new StringBuilder();
    private boolean inBody;

    public UyapStructureHandler(PreviewBudget budget) {
        super(budget);
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
        super.startElement(uri, localName, qName, attributes);
        String element = localName == null || localName.isEmpty() ? qName : localName;
        if (depth == 1) {
            rootCount++;
        } else if (depth == 2 && "content".equals(element) && (uri == null || uri.isEmpty())) {
            bodyCount++;
            inBody = bodyCount == 1;
        }
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
        if (depth == 2) {
            inBody = false;
        }
        super.endElement(uri, localName, qName);
    }

    @Override
    public void characters(char[] ch, int start, int length) throws SAXException {
        super.characters(ch, start, length);
        if (inBody) {
            text.append(ch, start, length);
        }
    }
}

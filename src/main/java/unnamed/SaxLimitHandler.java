// First pass over an office XML part: estimates the DOM memory the part will need (a fixed share per element,
// attribute and character) into estimate[0], checking the budget as it grows, and fails on any parse error.
package unnamed;

import net.telrario.officereader.services.officeedit.EditorMemoryChecks;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

public final class SaxLimitHandler extends DefaultHandler {
    private static final long ELEMENT_BYTES = 160L;
    private static final long ATTRIBUTE_BYTES = 96L;
    private static final long CHECK_STEP = 1L << 20;

    public final long[] estimate;
    public final boolean checkMemory;
    private long checkedAt;

    public SaxLimitHandler(long[] estimate, boolean checkMemory) {
        this.estimate = estimate;
        this.checkMemory = checkMemory;
        this.checkedAt = estimate[0];
    }

    private void grow(long bytes) throws SAXException {
        estimate[0] += bytes;
        // The budget is asked again after each further MiB of estimated DOM.
        if (checkMemory && estimate[0] - checkedAt >= CHECK_STEP) {
            checkedAt = estimate[0];
            EditorMemoryChecks.checkParserBudget(estimate[0]);
        }
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
        long bytes = ELEMENT_BYTES + 2L * qName.length();
        for (int i = 0; i < attributes.getLength(); i++) {
            bytes += ATTRIBUTE_BYTES + 2L * (attributes.getQName(i).length() + attributes.getValue(i).length());
        }
        grow(bytes);
    }

    @Override
    public void characters(char[] ch, int start, int length) throws SAXException {
        grow(2L * length);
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

// Reads a workbook's shared-string part with SAX, keeping the text of the wanted string items (phonetic runs left out).
package unnamed;

import java.util.Map;
import java.util.Set;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

public final class SharedStringScanner extends DefaultHandler {
    public final Map<Integer, String> strings;
    public final Set<Integer> wanted;
    /**
     * Starts at -1, so the first si element becomes index 0; items are counted in document order.
     */
    private int index = -1;
    /**
     * Counts open rPh elements, so t text inside a phonetic run, at any nesting, is skipped.
     */
    private int phoneticDepth;
    private boolean inText;
    private StringBuilder text;

    public SharedStringScanner(Map<Integer, String> strings, Set<Integer> wanted) {
        this.strings = strings;
        this.wanted = wanted;
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) {
        if ("si".equals(localName)) {
            index++;
            // Unwanted items are still counted but collect nothing, because text stays null.
            text = wanted.contains(index) ? new StringBuilder() : null;
        } else if ("rPh".equals(localName)) {
            phoneticDepth++;
        } else if ("t".equals(localName)) {
            // For example <si><t>A</t><rPh><t>x</t></rPh></si> yields "A".
            inText = phoneticDepth == 0;
        }
    }

    @Override
    public void characters(char[] ch, int start, int length) {
        if (inText && text != null) text.append(ch, start, length);
    }

    @Override
    public void endElement(String uri, String localName, String qName) {
        if ("t".equals(localName)) {
            inText = false;
        } else if ("rPh".equals(localName)) {
            phoneticDepth--;
        } else if ("si".equals(localName) && text != null) {
            // Entries go into the caller's map, keyed by item index, next to whatever it already
            // holds.
            strings.put(index, text.toString());
            text = null;
        }
    }
}

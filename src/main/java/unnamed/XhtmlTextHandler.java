/* Reads the start of an XHTML page's body text for a preview, one line per block. */
package unnamed;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Collects text only when the root element is html, and only inside body. It starts a new line at
 * block elements, skips script and style content, and stops the parse once MAX_TEXT_CHARS
 * characters are gathered.
 */
public final class XhtmlTextHandler extends XmlHandler {
    public static final int MAX_TEXT_CHARS = 0x4000;
    /**
     * Padded with spaces so the contains check matches whole names only: " h1 " is found, but "h"
     * or "d" alone is not.
     */
    public static final String BLOCKS = " p div h1 h2 h3 h4 h5 h6 li br tr dt dd blockquote pre section ";
    public final StringBuilder text = new StringBuilder();
    public boolean recognized;
    public boolean truncated;
    public int depth;
    public int bodyDepth = -1;
    public int skipDepth = -1;

    public XhtmlTextHandler(ReadGuard guard) {
        super(guard);
    }

    @Override
    public void startElement(String namespace, String localName, String qName, Attributes attributes) {
        String name = PreviewExtractor.localOrQName(localName == null ? "" : localName, qName).toLowerCase();
        // level is the depth before this element, so the root gets 0.
        int level = depth++;
        if (level == 0) {
            recognized = "html".equals(name);
            return;
        }
        if (!recognized) return;
        // Only the first body is recorded. Because of the else-if chain, a body tag never also
        // starts skipping, and a newline is added only inside body after text that does not
        // already end in one.
        if (bodyDepth < 0 && "body".equals(name)) bodyDepth = level;
        else if (skipDepth < 0 && ("script".equals(name) || "style".equals(name))) skipDepth = level;
        else if (bodyDepth >= 0 && BLOCKS.contains(" " + name + " ") && text.length() > 0
                && text.charAt(text.length() - 1) != '\n') text.append('\n');
    }

    @Override
    public void endElement(String namespace, String localName, String qName) {
        depth--;
        // After the decrement, depth equals the closing element's level, so closing the script or
        // style that set skipDepth ends skipping.
        if (depth == skipDepth) skipDepth = -1;
    }

    @Override
    public void characters(char[] ch, int start, int length) throws SAXException {
        if (bodyDepth < 0 || skipDepth >= 0) return;
        int room = MAX_TEXT_CHARS - text.length();
        // With 16380 characters gathered, room is 4, so a chunk of 10 appends 4 characters to
        // reach 16384, sets truncated and throws to stop the parse.
        if (length > room) {
            text.append(ch, start, Math.max(0, room));
            truncated = true;
            throw new StopParsingException();
        }
        text.append(ch, start, length);
    }
}

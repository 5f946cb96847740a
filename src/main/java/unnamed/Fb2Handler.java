/* Reads a FictionBook (FB2) file for a preview: its cover image, else the start of its body text. */
package unnamed;

import android.util.Base64;

import org.xml.sax.Attributes;

public final class Fb2Handler extends XmlHandler {
    /**
     * 16384 characters of preview text at most; characters past this are dropped and truncated is
     * set.
     */
    public static final int MAX_TEXT_CHARS = 0x4000;
    /**
     * The largest decoded cover kept is 2 MiB; its base64 text is buffered up to twice that many
     * characters.
     */
    public static final int MAX_COVER_BYTES = 0x200000;
    public final StringBuilder text = new StringBuilder();
    public boolean recognized;
    public boolean truncated;
    public byte[] coverImage;
    public String coverId;
    public int depth;
    public boolean inCoverPage;
    /**
     * This is -1 before the first body, that body's level while inside it, and -2 after it closes.
     * Only values of 0 or more collect text, so a later body cannot restart collection.
     */
    public int bodyDepth = -1;
    public boolean inParagraph;
    public StringBuilder binary;
    public String binaryType;

    public Fb2Handler(ReadGuard guard) {
        super(guard);
    }

    @Override
    public void startElement(String namespace, String localName, String qName, Attributes attributes) {
        String name = localName == null || localName.isEmpty() ? qName : localName;
        // level is the depth before this element, which is 0 for the root; endElement undoes the
        // increment.
        int level = depth++;
        if (level == 0) {
            // Any other root name leaves recognized false, and every later start tag is then
            // ignored.
            recognized = "FictionBook".equals(name);
            return;
        }
        if (!recognized) return;
        switch (name) {
            case "coverpage":
                inCoverPage = true;
                break;
            case "image":
                if (inCoverPage && coverId == null) {
                    for (int i = 0; i < attributes.getLength(); i++) {
                        String attr = attributes.getLocalName(i);
                        if ("href".equals(attr) || attributes.getQName(i).endsWith(":href")) {
                            String href = attributes.getValue(i);
                            // Only local references such as "#x" count; the id without the "#" is
                            // matched later against a binary element's id attribute.
                            if (href != null && href.startsWith("#") && href.length() > 1) coverId = href.substring(1);
                        }
                    }
                }
                break;
            case "body":
                // Only the first body holds the main text; later ones are notes.
                if (bodyDepth < 0 && text.length() == 0) bodyDepth = level;
                break;
            case "p":
            case "v":
            case "subtitle":
                if (bodyDepth >= 0) {
                    // Paragraphs, verse lines and subtitles are separated by a single newline,
                    // with none before the first.
                    if (text.length() > 0) text.append('\n');
                    inParagraph = true;
                }
                break;
            case "binary":
                // A binary that appears before coverId is known, or after a cover has been
                // decoded, is not buffered.
                if (coverImage == null && coverId != null && coverId.equals(attributes.getValue("id"))) {
                    binaryType = attributes.getValue("content-type");
                    binary = new StringBuilder();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void endElement(String namespace, String localName, String qName) {
        String name = localName == null || localName.isEmpty() ? qName : localName;
        depth--;
        switch (name) {
            case "coverpage":
                inCoverPage = false;
                break;
            case "body":
                // This is compared after the decrement, so depth now equals the level stored when
                // the body started.
                if (depth == bodyDepth) bodyDepth = -2;
                break;
            case "p":
            case "v":
            case "subtitle":
                inParagraph = false;
                break;
            case "binary":
                if (binary != null) {
                    try {
                        byte[] bytes = Base64.decode(binary.toString(), Base64.DEFAULT);
                        // Oversized images and unsupported types are dropped, while a missing
                        // content-type is accepted. Invalid base64 makes decode throw
                        // IllegalArgumentException, which leaves coverImage unchanged.
                        if (bytes.length <= MAX_COVER_BYTES && (binaryType == null || PreviewExtractor.isSupportedImageType(binaryType))) {
                            coverImage = bytes;
                        }
                    } catch (IllegalArgumentException ignored) {
                    }
                    // This is cleared so that characters stop buffering once the element ends.
                    binary = null;
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void characters(char[] ch, int start, int length) {
        if (binary != null) {
            // A chunk that would push the buffer past twice MAX_COVER_BYTES characters is skipped
            // whole, and binary text never reaches the preview text.
            if (binary.length() + length <= MAX_COVER_BYTES * 2) binary.append(ch, start, length);
            return;
        }
        if (!inParagraph || bodyDepth < 0) return;
        int room = MAX_TEXT_CHARS - text.length();
        // For example, with 16380 characters stored and a 10-character chunk, room is 4, so 4
        // characters are appended and truncated is set. Once the text is full, each further chunk
        // only sets truncated.
        if (room <= 0) {
            truncated = true;
            return;
        }
        if (length > room) {
            truncated = true;
            length = room;
        }
        text.append(ch, start, length);
    }
}

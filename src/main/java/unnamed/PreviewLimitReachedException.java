package unnamed;

import org.xml.sax.SAXException;

// Thrown when a tablet preview has taken in as much text as it may show; truncated says whether
// content was left out. It is a SAXException so that a SAX handler can throw it to end a parse
// early (the Office preview reader's handlers do); the reader catches it around the parse.
public final class PreviewLimitReachedException extends SAXException {
    public final boolean truncated;

    public PreviewLimitReachedException(boolean truncated) {
        super("Preview limit reached");
        this.truncated = truncated;
    }
}

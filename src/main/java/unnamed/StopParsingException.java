/* Thrown by a preview handler once it has all it needs, to end the parse early. */
package unnamed;

import org.xml.sax.SAXException;

public final class StopParsingException extends SAXException {
    public StopParsingException() {
        super("Preview complete");
    }
}

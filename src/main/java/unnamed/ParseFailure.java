/*
 * SAX exception with no message that records whether the failure was fatal.
 */
package unnamed;

import org.xml.sax.SAXException;

public final class ParseFailure extends SAXException {
    public final boolean fatal;

    public ParseFailure(boolean fatal) {
        super();
        this.fatal = fatal;
    }
}

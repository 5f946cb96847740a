// XML error handler that reports nothing on the console: warnings are ignored, errors end the parse.
package unnamed;

import org.xml.sax.ErrorHandler;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

public final class QuietErrorHandler implements ErrorHandler {
    public final byte kind;

    public QuietErrorHandler(byte kind) {
        this.kind = kind;
    }

    @Override
    public void warning(SAXParseException exception) {
    }

    @Override
    public void error(SAXParseException exception) throws SAXException {
        throw exception;
    }

    @Override
    public void fatalError(SAXParseException exception) throws SAXException {
        throw exception;
    }
}

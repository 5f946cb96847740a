/* Base of the embedded-preview SAX handlers: holds the read guard and resolves no outside entities. */
package unnamed;

import java.io.StringReader;

import org.xml.sax.InputSource;
import org.xml.sax.ext.DefaultHandler2;

public abstract class XmlHandler extends DefaultHandler2 {
    public final Object guard;

    public XmlHandler(ReadGuard guard) {
        this.guard = guard;
    }

    @Override
    public InputSource resolveEntity(String name, String publicId, String baseURI, String systemId) {
        return new InputSource(new StringReader(""));
    }
}

/* Base of the format probe's SAX handlers: resolves no outside entities and counts finished documents. */
package unnamed;

import java.io.StringReader;

import org.xml.sax.InputSource;
import org.xml.sax.ext.DefaultHandler2;

public abstract class ProbeXmlHandler extends DefaultHandler2 {
    public int matchCount;

    @Override
    public InputSource resolveEntity(String name, String publicId, String baseURI, String systemId) {
        return new InputSource(new StringReader(""));
    }

    @Override
    public void endDocument() {
        matchCount++;
    }
}

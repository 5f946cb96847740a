/* Parses an EPUB resource (container, package or navigation document) as namespace-aware XML. */
package unnamed;

import java.io.IOException;

import nl.siegmann.epublib.domain.Resource;
import nl.siegmann.epublib.epub.EpubProcessorSupport;

import org.w3c.dom.Document;
import org.xml.sax.SAXException;

public final class EpubXml {
    private EpubXml() {
    }

    public static Document parseDocument(Resource resource) throws IOException, SAXException {
        return EpubProcessorSupport.createDocumentBuilder().parse(resource.getInputStream());
    }
}

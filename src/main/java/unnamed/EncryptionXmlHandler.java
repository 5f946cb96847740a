/*
 * SAX handler that scans an encryption manifest. It records whether the root element is named
 * "encryption", and for each EncryptedData element gathers the Algorithm of the EncryptionMethod
 * and the URI of the CipherReference found inside it. When that EncryptedData closes, the resolved
 * URI goes into paths, and hasNonEmbeddable is set unless both the file-suffix test and the
 * algorithm test pass. A nested EncryptedData, a repeated method or reference element, or a
 * missing algorithm or URI sets malformed. The parent's handlers run before depth is read on open
 * and after it is compared on close.
 */
package unnamed;

import java.util.HashSet;
import java.util.Locale;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public final class EncryptionXmlHandler extends DepthTrackingHandler {


    public boolean isEncryption;

    public boolean malformed;

    public boolean hasNonEmbeddable;

    /**
     * Depth of the open EncryptedData element, or 0 when none is open; a nonzero value also gates
     * the collection of Algorithm and URI.
     */
    public int encryptedDataDepth;

    public String algorithm;

    public String cipherUri;

    /**
     * Resolved cipher reference URIs that came with an algorithm; the set drops duplicates.
     */
    public final HashSet paths = new HashSet();

    public EncryptionXmlHandler(ProgressCallback callback) {
        super((byte) 0, callback);
    }

    @Override
    public final void endElement(String namespaceURI, String localName, String qName) throws SAXException {
        if (this.depth == this.encryptedDataDepth) {
            // Both the algorithm and the resolved URI must be present; otherwise the entry is
            // marked malformed and adds no path.
            String uri = XmlUtil.resolveHref("", this.cipherUri);
            if (this.algorithm != null && uri != null) {
                this.paths.add(uri);
                String suffix = uri.toLowerCase(Locale.ROOT);
                boolean fontExtension = suffix.endsWith("") || suffix.endsWith("") || suffix.endsWith(".woff") || suffix.endsWith(".woff2");
                boolean embeddingAlgo = this.algorithm.equals("http://www.idpf.org/2008/embedding") || this.algorithm.equals("");
                if (!fontExtension || !embeddingAlgo) {
                    this.hasNonEmbeddable = true;
                }
            } else {
                this.malformed = true;
            }

            // Resetting the depth keeps a following EncryptedData from being reported as nested.
            this.encryptedDataDepth = 0;
        }

        super.endElement(namespaceURI, localName, qName);
    }

    @Override
    public final void startElement(String namespaceURI, String localName, String qName, Attributes atts) throws SAXException {
        super.startElement(namespaceURI, localName, qName, atts);
        String name = XmlUtil.elementName(localName, qName);
        if (this.depth == 1) {
            this.isEncryption = name.equals("encryption");
        }

        if (name.equals("EncryptedData")) {
            // A nonzero depth here means another EncryptedData is still open.
            if (this.encryptedDataDepth != 0) {
                this.malformed = true;
            }

            // Clearing both values keeps data from a previous entry from leaking into this one.
            this.encryptedDataDepth = this.depth;
            this.algorithm = null;
            this.cipherUri = null;
        }

        if (this.encryptedDataDepth > 0 && name.equals("EncryptionMethod")) {
            if (this.algorithm != null) {
                this.malformed = true;
            }

            this.algorithm = XmlUtil.attributeValue(atts, "Algorithm");
        }

        if (this.encryptedDataDepth > 0 && name.equals("CipherReference")) {
            if (this.cipherUri != null) {
                this.malformed = true;
            }

            this.cipherUri = XmlUtil.attributeValue(atts, "URI");
        }

    }
}

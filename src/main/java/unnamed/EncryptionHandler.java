/* Reads an EPUB's META-INF/encryption.xml: which entries are encrypted, and whether real content (not just font obfuscation) is. */
package unnamed;

import java.util.HashSet;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * A SAX handler whose fields fill up while the document is parsed, so they are read after parsing
 * ends.
 */
public final class EncryptionHandler extends XmlHandler {
    /**
     * Holds the zip paths named by the CipherReference URIs.
     */
    public final HashSet encryptedPaths = new HashSet();
    /**
     * This is set only when the root element is named encryption.
     */
    public boolean recognized;
    /**
     * This is set when an EncryptedData entry has no URI that resolves to a path.
     */
    public boolean unsupported;
    public boolean contentEncrypted;
    public int depth;
    public boolean inData;
    public String algorithm;
    public String uri;

    public EncryptionHandler(ReadGuard guard) {
        super(guard);
    }

    /** Font obfuscation only hides fonts; the text and images stay readable. */
    public static boolean isFontObfuscation(String algorithm) {
        return "http://www.idpf.org/2008/embedding".equals(algorithm) || "http://ns.adobe.com/pdf/enc#RC".equals(algorithm);
    }

    @Override
    public void startElement(String namespace, String localName, String qName, Attributes attributes) throws SAXException {
        // Without namespace processing localName is empty, so qName is used instead.
        String name = localName == null || localName.isEmpty() ? qName : localName;
        // depth rises on every start tag and falls on every end tag, so a depth of 0 identifies
        // the root.
        if (depth++ == 0) {
            recognized = "encryption".equals(name);
            return;
        }
        // Each EncryptedData entry clears the previous entry's values before its own are read.
        if ("EncryptedData".equals(name)) {
            inData = true;
            algorithm = null;
            uri = null;
        } else if (inData && "EncryptionMethod".equals(name)) {
            algorithm = attributes.getValue("Algorithm");
        } else if (inData && "CipherReference".equals(name)) {
            uri = attributes.getValue("URI");
        }
    }

    @Override
    public void endElement(String namespace, String localName, String qName) {
        String name = localName == null || localName.isEmpty() ? qName : localName;
        depth--;
        if (!inData || !"EncryptedData".equals(name)) return;
        inData = false;
        String path = uri == null ? null : PreviewExtractor.resolveZipPath("", uri);
        if (path == null) {
            unsupported = true;
            return;
        }
        encryptedPaths.add(path);
        if (!isFontObfuscation(algorithm)) {
            contentEncrypted = true;
        }
    }
}

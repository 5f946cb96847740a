// Reads an ODF package's META-INF/manifest.xml: the root entry ("/"), its media type and whether any entry is encrypted.
package unnamed;

import java.util.function.BooleanSupplier;

import org.xml.sax.Attributes;

public final class ManifestHandler extends XmlHandlerBase {
    private static final String NS = "urn:oasis:names:tc:opendocument:xmlns:manifest:1.0";
    public final String mimeType;
    /**
     * Set only when the root element closes and the root was manifest:manifest in the manifest
     * namespace.
     */
    public boolean manifestParsed;
    public boolean encrypted;
    /**
     * Holds the result for the last root file-entry seen; rootEntryCount shows whether there were
     * none or several.
     */
    public boolean mediaTypeMatches;
    public int rootEntryCount;
    private boolean inManifest;

    public ManifestHandler(BooleanSupplier keepGoing, String mimeType) {
        super(keepGoing);
        this.mimeType = mimeType;
    }

    @Override
    public void startElement(String namespace, String elementName, Attributes attributes) {
        // At depth 1 this records whether the root is the manifest element; if it isn't, every
        // deeper element is ignored.
        if (depth == 1) {
            inManifest = NS.equals(namespace) && "manifest".equals(elementName);
            return;
        }
        if (!inManifest || !NS.equals(namespace)) return;
        // Only elements at depth 2 count as root entries, while encryption-data is accepted at any
        // depth inside the manifest.
        if (depth == 2 && "file-entry".equals(elementName)
                && "/".equals(attributes.getValue(NS, "full-path"))) {
            rootEntryCount++;
            // mimeType must be non-null; a missing media-type attribute gives false.
            mediaTypeMatches = mimeType.equals(attributes.getValue(NS, "media-type"));
        } else if ("encryption-data".equals(elementName)) {
            encrypted = true;
        }
    }

    @Override
    public void onCharacters(char[] buffer, int startIndex, int length) {
    }

    @Override
    public void onEndOfElement() {
        if (depth == 1 && inManifest) manifestParsed = true;
    }
}

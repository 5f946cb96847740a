/*
 * Reads the manifest's SAX events, paying attention only to the root manifest element, its
 * file-entry children and their encryption-data children. A file-entry with full-path "/" may
 * appear only once and must carry the spreadsheet media type, otherwise parsing stops with
 * INVALID. encrypted becomes true when an entry for content.xml or encrypted-package contains
 * encryption-data. depth comes from AbstractOdsHandler, with the root element at depth 1.
 */
package net.telrario.officereader.ods;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public final class ManifestHandler extends AbstractOdsHandler {

    private static final String NS_MANIFEST = "urn:oasis:names:tc:opendocument:xmlns:manifest:1.0";
    private static final String MIME_TYPE = "application/vnd.oasis.opendocument.spreadsheet";

    public boolean inManifest;
    public boolean inFileEntry;
    public boolean encrypted;
    public boolean rootFileFound;

    public ManifestHandler(TimeoutGuard limiter) {
        super(limiter);
    }

    @Override
    public void onStartElement(String uri, String local, Attributes attributes) throws SAXException {
        if (depth == 1) {
            // If the root is not the manifest element, every deeper element is ignored.
            inManifest = NS_MANIFEST.equals(uri) && "manifest".equals(local);
            return;
        }
        if (!inManifest) {
            return;
        }
        if (depth == 2) {
            // Reset at every depth-2 element, so encryption-data under some other entry does not
            // mark the document as encrypted.
            inFileEntry = false;
            if (NS_MANIFEST.equals(uri) && "file-entry".equals(local)) {
                String path = attributes.getValue(NS_MANIFEST, "full-path");
                if ("/".equals(path)) {
                    String mediaType = attributes.getValue(NS_MANIFEST, "media-type");
                    if (rootFileFound || !MIME_TYPE.equals(mediaType)) {
                        throw new SAXException(new OdsDocument.ReadException(OdsDocument.Failure.INVALID));
                    }
                    rootFileFound = true;
                }
                inFileEntry = "content.xml".equals(path) || "encrypted-package".equals(path);
            }
        } else if (depth == 3 && inFileEntry && NS_MANIFEST.equals(uri)
                && "encryption-data".equals(local)) {
            encrypted = true;
        }
    }
}

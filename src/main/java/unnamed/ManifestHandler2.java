/*
 * Follows SAX events with a depth counter: depth 1 must be the manifest root in the OpenDocument
 * manifest namespace, depth 2 a file-entry under it, and an encryption-data element at depth 3
 * inside such an entry sets the flag. The result goes out through the caller's array, which is
 * only ever set to true, so the caller sets its starting value.
 */
package unnamed;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/** Sets {@code encrypted[0]} when a manifest file entry contains encryption data. */
public final class ManifestHandler2 extends DefaultHandler {

  private static final String OPENDOCUMENT_MANIFEST_NAMESPACE =
      "urn:oasis:names:tc:opendocument:xmlns:manifest:1.0";

  public final boolean[] encrypted;
  public int depth;
  public boolean inFileEntry;
  public boolean rootIsManifest;

  public ManifestHandler2(boolean[] encrypted) {
    this.encrypted = encrypted;
  }

  @Override
  public void startElement(String urn, String localName, String str, Attributes attributes) {
    // manifest:manifest = element manifest:manifest { attlist.manifest, manifest-entry* }
    depth++;
    // The root's match is recorded once, so file entries under a non-manifest root are never
    // marked.
    if (depth == 1) {
      rootIsManifest =
          OPENDOCUMENT_MANIFEST_NAMESPACE.equals(urn) && "manifest".equals(localName);
    }

    // manifest:file-entry = element manifest:file-entry { attlist.file-entry, encryption-data? }
    if (depth == 2) {
      inFileEntry =
          rootIsManifest
              && OPENDOCUMENT_MANIFEST_NAMESPACE.equals(urn)
              && "file-entry".equals(localName);
    }

    // Elements deeper than 3 are ignored even inside a file entry.
    if (inFileEntry && depth == 3) {
      // manifest:encryption-data = element manifest:encryption-data { attlist.encryption-data,
      // manifest:algorithm, manifest:key-derivation* }
      if (OPENDOCUMENT_MANIFEST_NAMESPACE.equals(urn) && "encryption-data".equals(localName)) {
        encrypted[0] = true;
      }
    }
  }

  @Override
  public void endElement(String uri, String localName, String name) {
    // The depth is still 2 here because the decrement follows, so closing a file-entry clears the
    // flag before its next sibling starts.
    if (depth == 2) {
      inFileEntry = false;
    }

    depth--;
  }
}

/* Reads an HWPX META-INF/manifest.xml: whether it is a manifest and whether any entry is encrypted. */
package unnamed;

import org.xml.sax.Attributes;

public final class HwpxManifestHandler extends XmlHandler {
    public final byte kind;
    public boolean recognized;
    public boolean encrypted;
    public int depth;

    public HwpxManifestHandler(byte kind, ReadGuard guard) {
        super(guard);
        this.kind = kind;
    }

    @Override
    public void startElement(String namespace, String localName, String qName, Attributes attributes) {
        // Uses the local name when the parser supplies one, else the qualified name, and drops any
        // prefix, so ns:manifest and manifest match alike.
        String name = localName == null || localName.isEmpty() ? qName : localName;
        int colon = name.indexOf(':');
        if (colon >= 0) name = name.substring(colon + 1);
        // Only the first element decides recognized; depth counts open elements, and endElement
        // brings it back down.
        if (depth++ == 0) {
            recognized = "manifest".equals(name);
            return;
        }
        // Any deeper encryption-data element sets encrypted, and nothing clears it.
        if ("encryption-data".equals(name)) {
            encrypted = true;
        }
    }

    @Override
    public void endElement(String namespace, String localName, String qName) {
        depth--;
    }
}

/* Reads an EPUB package (OPF) file: its manifest items, the cover id and the first spine item. */
package unnamed;

import java.util.ArrayList;

import org.xml.sax.Attributes;

public final class PackageHandler extends XmlHandler {
    public final ArrayList items = new ArrayList();
    public boolean recognized;
    public String coverId;
    public String textItemId;
    /**
     * Current element nesting level; it is 0 before the root element is seen.
     */
    public int depth;

    public PackageHandler(ReadGuard guard) {
        super(guard);
    }

    @Override
    public void startElement(String namespace, String localName, String qName, Attributes attributes) {
        String name = PreviewExtractor.localOrQName(localName == null ? "" : localName, qName);
        // Only the first element decides: children are read only when the root element's local
        // name is package.
        if (depth++ == 0) {
            recognized = "package".equals(name);
            return;
        }
        if (!recognized) return;
        switch (name) {
            case "item": {
                String id = attributes.getValue("id");
                String href = attributes.getValue("href");
                String type = attributes.getValue("media-type");
                String properties = attributes.getValue("properties");
                if (id == null || href == null) break;
                // Padding with spaces matches cover-image only as a whole space-separated token,
                // so "cover-image-x" does not count.
                boolean cover = properties != null && (" " + properties + " ").contains(" cover-image ");
                // A missing media type is stored as an empty string.
                items.add(new ManifestItem(id, href, type == null ? "" : type.trim(), cover));
                break;
            }
            case "meta":
                // The first meta named cover wins; later ones are ignored.
                if (coverId == null && "cover".equals(attributes.getValue("name")))
                    coverId = attributes.getValue("content");
                break;
            case "itemref":
                // The first itemref whose linear attribute is not "no" wins; a missing linear
                // attribute counts as linear.
                if (textItemId == null && !"no".equals(attributes.getValue("linear")))
                    textItemId = attributes.getValue("idref");
                break;
            default:
                break;
        }
    }

    @Override
    public void endElement(String namespace, String localName, String qName) {
        // Balances the increment in startElement, so depth returns to 0 after the root closes.
        depth--;
    }
}

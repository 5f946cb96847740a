/* Reads an EPUB's META-INF/container.xml for the path of its package (OPF) file. */
package unnamed;

import org.xml.sax.Attributes;

/**
 * The two results, rootFilePath and recognized, are set together. depth counts the elements that
 * are open, so only the document element decides containerRoot.
 */
public final class ContainerHandler extends XmlHandler {
    public final byte kind;
    public boolean recognized;
    public String rootFilePath;
    public int depth;
    public boolean containerRoot;

    public ContainerHandler(byte kind, ReadGuard guard) {
        super(guard);
        this.kind = kind;
    }

    @Override
    public void startElement(String namespace, String localName, String qName, Attributes attributes) {
        // A namespace-aware parser fills localName, and a plain one gives only qName, so both
        // parser setups match the same names.
        String name = localName == null || localName.isEmpty() ? qName : localName;
        // The post-increment means the document element sees 0 and every nested element sees 1 or
        // more; the decrement in endElement keeps the count balanced.
        if (depth++ == 0) {
            containerRoot = "container".equals(name);
            return;
        }
        // The first package rootfile of a container wins.
        if (containerRoot && rootFilePath == null && "rootfile".equals(name)) {
            String path = attributes.getValue("full-path");
            String type = attributes.getValue("media-type");
            // A rootfile with no media-type is accepted. One with another type is skipped, and a
            // later rootfile can still win.
            if (path != null && !path.isEmpty() && (type == null || "application/oebps-package+xml".equals(type))) {
                rootFilePath = path;
                recognized = true;
            }
        }
    }

    @Override
    public void endElement(String namespace, String localName, String qName) {
        depth--;
    }
}

/* Reads an EPUB 3 navigation document's entries: each li holds a link (or span) and may nest an ol. */
package unnamed;

import java.util.ArrayList;
import java.util.List;

import nl.siegmann.epublib.domain.Book;
import nl.siegmann.epublib.domain.Resource;
import nl.siegmann.epublib.domain.TOCReference;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public final class NavReader {
    public static final String logTag = "NavReader";

    private NavReader() {
    }

    /** The entry for one li: its title, the resource its href names (relative to the nav file), its fragment and children. */
    public static TOCReference readNavItem(Element item, Book book) {
        // Title stays empty and href null when the li has no a or span child; a later a or span
        // replaces an earlier title, and replaces its href only if it has one.
        String title = "";
        String href = null;
        List<TOCReference> children = new ArrayList<>();
        NodeList nodes = item.getChildNodes();
        for (int i = 0; i < nodes.getLength(); i++) {
            Node node = nodes.item(i);
            if (node.getNodeType() != Node.ELEMENT_NODE) continue;
            Element element = (Element) node;
            // getLocalName is null for elements built without namespace awareness, so the
            // qualified tag name is used instead.
            String tag = element.getLocalName() != null ? element.getLocalName() : element.getTagName();
            if (tag.equals("a") || tag.equals("span")) {
                title = element.getTextContent().trim();
                if (element.hasAttribute("href")) href = element.getAttribute("href");
            } else if (tag.equals("ol")) {
                NodeList entries = element.getChildNodes();
                for (int j = 0; j < entries.getLength(); j++) {
                    Node entry = entries.item(j);
                    // Only li children of the ol are read, each by recursion, so nesting follows
                    // the document; endsWith also lets a prefixed tag name through.
                    if (entry.getNodeType() == Node.ELEMENT_NODE && ((Element) entry).getTagName().endsWith("li")) {
                        children.add(readNavItem((Element) entry, book));
                    }
                }
            }
        }
        String fragment = null;
        Resource resource = null;
        if (href != null) {
            // Splits off the fragment: "ch1.xhtml#sec2" gives fragment "sec2" and href
            // "ch1.xhtml".
            int hash = href.indexOf('#');
            if (hash >= 0) {
                fragment = href.substring(hash + 1);
                href = href.substring(0, hash);
            }
            Resource nav = book.getSpine().getTocResource();
            String base = nav == null || nav.getHref() == null ? "" : nav.getHref();
            // Keeps the nav file's folder: "OEBPS/nav.xhtml" gives "OEBPS/", so "ch1.xhtml" is
            // looked up as "OEBPS/ch1.xhtml"; a nav href without a slash gives an empty base.
            base = base.contains("/") ? base.substring(0, base.lastIndexOf('/') + 1) : "";
            resource = book.getResources().getByHref(base + href);
            // Falls back to the href as written; if neither lookup matches, the entry keeps a null
            // resource.
            if (resource == null) resource = book.getResources().getByHref(href);
        }
        return new TOCReference(title, resource, fragment, children);
    }
}

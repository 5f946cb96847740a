/*
 * Builds a reduced styleSheet DOM from parsed style XML: into wraps a new projection as the
 * consumer of a StyleXmlHandler, which calls back onCellXfs and onEntry. The constructor swaps the
 * document's existing root element for a new styleSheet element in the same namespace. Each entry
 * is copied as DOM into a container element for its kind, created on first use and cached in
 * tables, so containers appear in the order their first entry arrives.
 */
package net.telrario.office.fc.xls.Reader.shared;

import java.util.HashMap;
import java.util.Map;

import net.telrario.office.fc.dom4j.io.DOMWriter;
import net.telrario.office.system.AbstractReader;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.helpers.DefaultHandler;

import unnamed.AppLogger;

public final class StylePreviewProjection extends DOMWriter implements StyleXmlHandler.Consumer {

    private final Document document;
    private final Element root;
    /**
     * Maps a container name to its single element, so repeated entries of one kind share one
     * container.
     */
    private final Map<String, Element> tables = new HashMap<>();

    private StylePreviewProjection(Document document) {
        this.document = document;
        // Requires the document to already have a root element, since its namespace is reused.
        Node shell = document.getDocumentElement();
        root = document.createElementNS(shell.getNamespaceURI(), "styleSheet");
        document.replaceChild(root, shell);
    }

    public static DefaultHandler into(Document document) {
        return new StyleXmlHandler(new AbstractReader(), new StylePreviewProjection(document));
    }

    /**
     * For the first rgbColor this creates colors under root, then indexedColors inside it; later
     * calls return the cached elements.
     */
    private Element table(String name) {
        Element table = tables.get(name);
        if (table == null) {
            table = document.createElementNS(root.getNamespaceURI(), name);
            // indexedColors is placed inside the <colors> container.
            Node parent = "indexedColors".equals(name) ? table("colors") : root;
            parent.appendChild(table);
            tables.put(name, table);
        }
        return table;
    }

    @Override
    public void onCellXfs(String count) {
        // Makes sure cellXfs exists even if no xf entry follows; the count argument is not used.
        table("cellXfs");
    }

    @Override
    public void onEntry(net.telrario.office.fc.dom4j.Element element) {
        String name;
        switch (element.getName()) {
            case "numFmt": name = "numFmts"; break;
            case "font": name = "fonts"; break;
            case "fill": name = "fills"; break;
            case "border": name = "borders"; break;
            case "xf": name = "cellXfs"; break;
            case "dxf": name = "dxfs"; break;
            case "rgbColor": name = "indexedColors"; break;
            default:
                // Unknown entries are logged and dropped, with nothing appended.
                AppLogger.report("Unrecognized style resource");
                return;
        }
        // appendDOMTree comes from the DOMWriter superclass, which is why this class extends it.
        appendDOMTree(document, table(name), element);
    }
}
